package com.seldevia.util.synchronization;

import java.util.List;

/**
 * An after-synchronization event provides access to the history of items
 * synchronized by a <code>ISyncService</code>.  It also provides, as all
 * event objects do, access to the <code>ISyncService</code> object itself.
 */
public interface IAfterSyncEvent
{
    public List<ISyncObject> getDeletedList();
    /**
     * In SyncService these are the source objects written under their new version stamps.
     */
    public List<ISyncObject> getUpdatedList();
    public List<ISyncObject> getAddedList();   
    public ISyncService getSyncService();
}
