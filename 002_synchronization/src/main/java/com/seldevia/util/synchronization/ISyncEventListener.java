package com.seldevia.util.synchronization;

import java.util.EventListener;

/**
 * An ISyncEventListener listens for <code>ISyncService</code> events and
 * is notified whenever a synchronization occurs.  A listener can be
 * registered with a <code>ISyncService</code>.
 */
public interface ISyncEventListener extends EventListener
{
    /**
     * Returning false from any listener cancels the run; every listener is still asked.
     */
    public boolean beforeSync(IBeforeSyncEvent event);
    public void afterSync(IAfterSyncEvent event);
    public void errorSync(ISyncErrorEvent event);
}
