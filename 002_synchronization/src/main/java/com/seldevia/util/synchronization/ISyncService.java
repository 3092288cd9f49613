package com.seldevia.util.synchronization;

/**
 * An ISyncService copies the content of objects from one location (the source)
 * to another location (the destination).  It provides observer access to the
 * items it's synchronized, and can present the list of objects that would be
 * propagated to the destination without actually initiating the synchronization.
 * Synchronizations can be run manually or automatically by the synchronizer.
 */
public interface ISyncService
{
    public void setSourceInfo(String docbase, String username,
                              String password, String domainName, String folderPath);
    /**
     * Creates the folder, with parents, if it does not exist; on failure the previous destination
     * stays.
     */
    public void setDestinationInfo(String folderPath) throws
                                    SyncServiceException;
    public void startMonitor();
    public void stopMonitor();
    /**
     * Seconds, stored as milliseconds, so 60 becomes 60000; a running monitor keeps its old period
     * until restarted.
     */
    public void setMonitorInterval(long secs);
    public long getMonitorInterval();
    public ISyncSource getSource();
    public ISyncDestination getDestination();
    /**
     * Throws IllegalStateException if source or destination is unset; does nothing when nothing
     * differs.
     */
    public void synchronize() throws SourceUnavailableException,
                                           SyncServiceException;
    public void registerEventListener(ISyncEventListener listener);
    public void unregisterEventListener(ISyncEventListener listener);


}
