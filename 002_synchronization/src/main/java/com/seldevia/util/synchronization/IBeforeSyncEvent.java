package com.seldevia.util.synchronization;

import java.util.List;

/**
 * A before-synchronization event provides access to the list of items that will
 * be synchronized by a <code>ISyncService</code>.  It also provides access
 * to the <code>ISyncService</code> object itself.
 */
public interface IBeforeSyncEvent
{
    public List<ISyncObject> getToBeDeletedList();
    /**
     * In SyncService this holds the outdated destination copies, not the source objects replacing
     * them.
     */
    public List<ISyncObject> getToBeUpdatedList();
    public List<ISyncObject> getToBeAddedList();    
    public ISyncService getSyncService();
}
