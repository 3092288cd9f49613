package com.seldevia.util.synchronization.impl;

import com.seldevia.util.synchronization.IAfterSyncEvent;
import com.seldevia.util.synchronization.IBeforeSyncEvent;
import com.seldevia.util.synchronization.ISyncDestination;
import com.seldevia.util.synchronization.ISyncErrorEvent;
import com.seldevia.util.synchronization.ISyncEventListener;
import com.seldevia.util.synchronization.ISyncObject;
import com.seldevia.util.synchronization.ISyncService;
import com.seldevia.util.synchronization.ISyncSource;
import com.seldevia.util.synchronization.SourceUnavailableException;
import com.seldevia.util.synchronization.SyncServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A SyncService copies the contents of objects from one location (the source)
 * to another location (the destination).  It provides observer access to the
 * items it's synchronized, and can present the list of objects that would be
 * propagated to the destination without actually initiating the synchronization.
 * Synchronizations can be run manually or automatically by the synchronizer.
 */
public class SyncService
    implements ISyncService
{

    /**
     * Sets the location from which the synchronization service should copy
     * files.
     */
    public synchronized void setSourceInfo(String docbase, String username,
                                String password, String domainName,
                                String docbaseFolder)
    {
        // Replaces any previous source; the new one starts without a session manager.
        m_source = new SourceDocbase(docbase, username, password, domainName, docbaseFolder);
    }


    /**
     * Sets the folder to which the synchronization service should write
     * synchronized files.
     */
    public synchronized void setDestinationInfo(String localPath)
           throws SyncServiceException
    {
        // The folder is created here; if that fails, the previous destination is kept.
        m_destination = new DestinationFolder(localPath);
    }


    /**
     * Runs the synchronizer periodically with a fixed delay, sleeping in between
     * synchronizations for the configured interval.  The interval is in
     * seconds.  The interval defaults to one hour when the service is created.
     * The startMonitor() method throws IllegalStateException if either a source or
     * destination has not been set on the synchronization service.
     */
    public synchronized void startMonitor()
    {
        // A running monitor is left as is, so a new interval needs stopMonitor() first.
        if (m_monitor == null)
        {
            // Make sure the monitor has both a source and a dest
            assertRequiredResources();
            // Daemon thread, so the timer does not keep the JVM running.
            m_monitor = new Timer(true);
            // First run starts at once, then with fixed delay. Timer rejects a period of zero or
            // less, so setMonitorInterval(0) makes this throw, and the monitor stays stopped.
            try
            {
                m_monitor.schedule(new MonitorTask(), 0, m_monitorInterval);
            }
            catch (IllegalArgumentException ex)
            {
                stopMonitor();
                throw ex;
            }
        }
    }


    /**
     * Shuts down the thread running the periodic synchronizations.
     * Synchronizations can be restarted at any time.
     */
    public synchronized void stopMonitor()
    {
        if (m_monitor != null)
        {
            // A run already in progress finishes; the next start creates a new Timer.
            m_monitor.cancel();
            m_monitor = null;
        }
    }


    /**
     * Sets the interval (in seconds) at which the service should make
     * synchronization attempts while its thread is active.
     */
    public synchronized void setMonitorInterval(long secs)
    {
        // Example: 60 seconds is stored as 60000 ms.
        m_monitorInterval = secs * 1000;
    }

    /**
     * getMonitorInterval() returns the seconds-value of the monitor interval,
     * as set by setMonitorInterval().
     */
    public synchronized long getMonitorInterval()
    {
        // Integer division returns the seconds value given to setMonitorInterval().
        return m_monitorInterval / 1000;
    }


    /**
     * Gets a  SyncSource object through which callers can access the full
     * set of items that might be included in an synchronization.
     */
    public synchronized ISyncSource getSource()
    {
        return m_source;
    }

    /**
     * Gets a  SyncDestination object through which callers can access the
     * full set of items synchronized by the synchronizer.
     */
    public synchronized ISyncDestination getDestination()
    {
        return m_destination;
    }

    /**
     * Performs synchronizations.  Throws an SourceUnavailableException if the
     * source can't be accessed, or a generic SyncServiceException for all
     * other synchronization errors.
     */
    public synchronized void synchronize()
           throws SourceUnavailableException,
                  SyncServiceException
    {
        // IllegalStateException is not a SyncServiceException, so listeners get no error event for
        // it.
        assertRequiredResources();
        try
        {
            // Copied because the destination list is trimmed while matching.
            List<ISyncObject> origSourceList = new ArrayList<>(m_source.list());
            List<ISyncObject> origDestList = new ArrayList<>(m_destination.list());
            List<ISyncObject> updateList = new ArrayList<>();
            List<ISyncObject> deleteList = new ArrayList<>();
            List<ISyncObject> addList = new ArrayList<>();
            List<ISyncObject> toBeUpdatedList = new ArrayList<>();
            List<ISyncObject> internalDeleteList = new ArrayList<>();
            // Determine which objects need to be copied from the source to
            // the destination, which ones need to be removed from the
            // destination, and which ones are versions of things that have
            // already been copied. Note that an item that is up to date will be
            // excluded from both the add and update lists.
            for (ISyncObject iSourceObject : origSourceList)
            {
                SyncObject processedDestObj = null;
                SyncObject sourceObject = (SyncObject)iSourceObject;
                for (ISyncObject iDestObject : origDestList)
                {
                    SyncObject destObject = (SyncObject)iDestObject;
                    // Both checks need a matching id; they differ only in whether the stamp
                    // changed.
                    if (destObject.revisionOf(sourceObject))
                    {
                        // If the source copy is locked, do nothing
                        if (! sourceObject.isLocked())
                        {
                            // The destination file name carries the old
                            // version stamp, so the outdated copy is deleted
                            // and the new version written under a new name.
                            updateList.add(sourceObject);
                            // The outdated copy goes into the before event, so listeners see what
                            // will be replaced.
                            toBeUpdatedList.add(destObject);
                            // Deleted separately because its name carries the old stamp; writing
                            // the new version would not overwrite it.
                            internalDeleteList.add(destObject);
                        }
                        // A locked source still marks its outdated copy as processed, so that copy
                        // is kept rather than deleted.
                        processedDestObj = destObject;
                        break;
                    }
                    else if (destObject.equals(sourceObject))
                    {
                        // If the entire object record matches, it's already been copied;
                        processedDestObj = destObject;
                        break;
                    }
                }
                // No destination file has this object's id.
                if (processedDestObj == null)
                {
                    // Locked objects are skipped until a later run finds them unlocked.
                    if (! sourceObject.isLocked())
                    {   
                       // File is unlocked and hasn't been copied before
                       addList.add(sourceObject);
                    }
                }
                else
                {
                    // File was copied before, so remove it from the
                    // destination list; what remains there gets deleted
                    origDestList.remove(processedDestObj);
                }
            }
            // Leftover destination files match no source id, so their source objects are gone.
            deleteList.addAll(origDestList);
            // Nothing changed, so no event of any kind is fired.
            if (updateList.size() == 0 &&
                addList.size() == 0 &&
                deleteList.size() == 0)
            {
                return;
            }

            // Create immutable collection classes to pass into the synchronizer
            updateList = Collections.unmodifiableList(updateList);
            addList = Collections.unmodifiableList(addList);
            deleteList = Collections.unmodifiableList(deleteList);
            toBeUpdatedList = Collections.unmodifiableList(toBeUpdatedList);

            // The before event lists outdated destination copies as updates; the after event lists
            // the source objects written.
            SyncEvent beforeSyncEvent =
                      new SyncEvent(toBeUpdatedList, addList, deleteList);
            SyncEvent afterSyncEvent =
                      new SyncEvent(updateList, addList, deleteList);
            // Fire a before-synchronization event.  If listeners don't allow
            // the synchronization to happen, then cancel the synchronization
            boolean skipSync = false;
            // Every listener is asked even after one refuses. Listeners must not register or
            // unregister during a callback, since this list is iterated directly.
            for (ISyncEventListener listener : m_listeners)
            {
                if (listener.beforeSync(beforeSyncEvent) == false)
                {
                    skipSync = true;
                }
            }
            if (skipSync)
            {
                // A cancelled run fires neither an after nor an error event.
                return;
            }

            // Perform the synchronization; removals happen before updates
            // and additions.
            for (ISyncObject iSyncObject : deleteList)
            {
                 // A failure partway leaves earlier deletions in place; listeners then get the
                 // error event.
                 m_destination.delete((SyncObject)iSyncObject);
            }
            // Delete the outdated copies of the objects that will be updated
            for (ISyncObject iSyncObject : internalDeleteList)
            {
                 m_destination.delete((SyncObject)iSyncObject);
            }
            for (ISyncObject iSyncObject : updateList)
            {
                SyncObject syncObject = (SyncObject)iSyncObject;
                // Each fetch takes and releases its own docbase session.
                ByteArrayInputStream is = m_source.getContent(syncObject);
                m_destination.setContent(syncObject, input2output(is));
            }
            for (ISyncObject iSyncObject : addList)
            {
                 SyncObject syncObject = (SyncObject)iSyncObject;
                 ByteArrayInputStream is = m_source.getContent(syncObject);
                 m_destination.setContent(syncObject, input2output(is));
            }
            // Listeners run while the service lock is held; calls back into the service from the
            // same thread succeed, since the lock is reentrant.
            for (ISyncEventListener listener : m_listeners)
            {
                listener.afterSync(afterSyncEvent);
            }
        }
        // Deliver a sync error event to listeners, then rethrow
        catch (SyncServiceException ex)
        {
            SyncEvent event = new SyncEvent(ex);
            for (ISyncEventListener listener : m_listeners)
            {
                listener.errorSync(event);
            }
            // SourceUnavailableException is a subclass, so it also reaches listeners and is
            // rethrown unchanged.
            throw ex;
        }
    }

    /**
     * Registers an object that will receive notification when a synchronization
     * attempt is made.
     */
    public synchronized void registerEventListener(ISyncEventListener listener)
    {
        // Duplicates are kept; a listener registered twice is called twice.
        m_listeners.add(listener);
    }

    /**
     * Removes a previously registered listener
     */
    public synchronized void unregisterEventListener(ISyncEventListener listener)
    {
        // Removes only the first registration of the listener.
        m_listeners.remove(listener);
    }
    
    private void assertRequiredResources()
    {
        if (m_source == null || m_destination == null)
        {
            throw new IllegalStateException("The service is not initialized " +
                                            "probably with source or destination info");
        }
    }

    private ByteArrayOutputStream input2output(ByteArrayInputStream is )
            throws SyncServiceException
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int nread;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((nread = is.read(buf)) > 0)
            {
                baos.write(buf, 0, nread);
            }
            // Closing byte array streams has no effect; the returned stream stays usable.
            is.close();
            baos.close();
            return baos;
        }
        catch (IOException ex)
        {
            throw new SyncServiceException(ex);
        }

    }


    // The docbase and destination facets of the service.
    private SourceDocbase m_source = null;
    private DestinationFolder m_destination = null;
    // List of active listeners
    private ArrayList<ISyncEventListener> m_listeners = new ArrayList<>();
    // Monitor interval in milliseconds, one hour by default
    private long m_monitorInterval = 3600*1000;
    private Timer m_monitor = null;

    /**
     * Periodic synchronization task used by a timer to synchronize a folder
     * at some regular interval defined in the parent synchronization class.
     */
    private class MonitorTask
            extends TimerTask
    {
        /**
         * Runs on the timer thread and takes the service lock through synchronize(), so it waits
         * for any manual run.
         */
        public void run()
        {
            try
            {
                // Exceptions must not stop the timer, so they are caught here
                synchronize();
            }
            // If we got a SyncServiceException, synchronize() already
            // notified listeners.
            catch (SyncServiceException ignore)
            {
            }
            // Some other problem occurred in synchronize, log it
            catch (RuntimeException ex)
            {
                // Only the class name and message are printed; the timer keeps running.
                StringBuffer strBuf = new StringBuffer("Error in SyncService: ");
                strBuf.append(ex.getClass().getName()).append(" ").append(ex.getMessage());
                System.err.println(strBuf.toString());
            }
        }
    }


    /**
     * Synchronization service events are used to notify interested
     * objects when destinations are synchronized or a synchronization fails.
     */
    class SyncEvent
        extends EventObject
        implements IBeforeSyncEvent, IAfterSyncEvent, ISyncErrorEvent
    {

        /**
         * Creates a new synchronization service event suitable for use as a
         * callback before or after a synchronization.
         */
        SyncEvent(List<ISyncObject> updateList, List<ISyncObject> addList, List<ISyncObject> deleteList)
        {
            // The event source is always this service.
            super(SyncService.this);
            m_updateList = updateList;
            m_addList = addList;
            m_deleteList = deleteList;
        }

        /**
         * Creates a new synchronization service event suitable for use as a
         * callback when a synchronization fails.
         */
        SyncEvent(SyncServiceException error)
        {
            super(SyncService.this);
            // Error events leave all three lists null.
            m_error = error;
        }


        public List<ISyncObject> getDeletedList()
        {
            return m_deleteList;
        }

        public List<ISyncObject> getUpdatedList()
        {
            return m_updateList;
        }

        public List<ISyncObject> getAddedList()
        {
            return m_addList;
        }

        /**
         * Same list as getDeletedList(); the two names differ only by phase.
         */
        public List<ISyncObject> getToBeDeletedList()
        {
            return m_deleteList;
        }

        /**
         * In the before event this holds destination copies, not source objects.
         */
        public List<ISyncObject> getToBeUpdatedList()
        {
            return m_updateList;
        }

        public List<ISyncObject> getToBeAddedList()
        {
            return m_addList;
        }

        public SyncServiceException getError()
        {
            return m_error;
        }

        public ISyncService getSyncService()
        {
            return SyncService.this;
        }

        List<ISyncObject> m_deleteList = null;
        List<ISyncObject> m_updateList = null;
        List<ISyncObject> m_addList = null;
        SyncServiceException m_error = null;
    }
}
