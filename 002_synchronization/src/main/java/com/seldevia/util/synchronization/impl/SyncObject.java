package com.seldevia.util.synchronization.impl;

import com.seldevia.util.synchronization.ISyncObject;

/**
 * SyncObject encapsulates a Documentum object so that an ISyncService can
 * include it in a synchronization.  A SyncObject has an objectid and
 * version stamp to detect whether it was changed.
 */
class SyncObject
    implements ISyncObject
{
    /**
     * The two-argument form builds destination objects, which are never locked.
     */
    SyncObject(String id, String stamp)
    {
        m_strId = id;
        m_vStamp = stamp;
    }

    SyncObject(String id, String stamp, boolean isLocked)
    {
        this(id, stamp);
        m_isLocked = isLocked;
    }

    public String getId()
    {
        return m_strId;
    }

    String getVStamp()
    {
        return m_vStamp;
    }

    boolean isLocked()
    {
        return m_isLocked;
    }

    /**
     * This overloads, not overrides, Object.equals; List.remove and similar calls still match by
     * identity.
     */
    boolean equals(SyncObject object)
    {
        return (m_strId.equals(object.getId()) && m_vStamp.equals(object.getVStamp()));
    }

    /**
     * Same id with a different stamp means the object changed since it was copied.
     */
    boolean revisionOf(SyncObject object)
    {
        return (m_strId.equals(object.getId()) && ! m_vStamp.equals(object.getVStamp()));
    }

    private String m_strId = null;  
    private String m_vStamp = null;
    private boolean m_isLocked = false;
}
