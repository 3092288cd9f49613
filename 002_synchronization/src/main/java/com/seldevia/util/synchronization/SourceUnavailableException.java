package com.seldevia.util.synchronization;

/**
 * SourceUnavailableException indicates that the synchronization source could
 * not be reached.  It wraps the underlying failure.
 */
public class SourceUnavailableException
       extends SyncServiceException
{
    /**
     * Thrown when no docbase session can be obtained, including failed logins.
     */
    public SourceUnavailableException(Throwable cause)
    {
        super(cause);
    }
}
