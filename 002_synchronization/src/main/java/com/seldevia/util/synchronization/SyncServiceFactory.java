package com.seldevia.util.synchronization;

import com.seldevia.util.synchronization.impl.SyncService;

/**
 * The synchronization service factory constructs ISyncService objects for
 * callers to use.<br><br>
 */
public class SyncServiceFactory
{
    public static ISyncService newSyncService()
    {
        // Each call returns an unconfigured service; set source and destination before use.
        return new SyncService();
    }
}
