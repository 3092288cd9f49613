package com.seldevia.util.synchronization;

/**
 * SyncServiceException reports a failure of an <code>ISyncService</code>, its
 * source or its destination.
 */
public class SyncServiceException
       extends Exception
{
    public SyncServiceException(String message)
    {
        super(message);
    }

    /**
     * Wraps the underlying failure.
     */
    public SyncServiceException(Throwable cause)
    {
        super(cause);
    }
}
