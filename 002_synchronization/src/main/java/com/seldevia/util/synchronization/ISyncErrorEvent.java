package com.seldevia.util.synchronization;

/**
 * A synchronization error event provides detailed information about an
 * error that occurred while synchronizing items in a <code>ISyncService</code>.
 * It also provides access to <code>ISyncService</code> object itself.
 */
public interface ISyncErrorEvent
{
    /**
     * Null on before and after events; only error events carry a value.
     */
    public SyncServiceException getError();
    public ISyncService getSyncService();
}
