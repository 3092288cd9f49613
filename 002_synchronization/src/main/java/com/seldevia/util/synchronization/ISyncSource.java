package com.seldevia.util.synchronization;

import java.util.List;

/**
 * An ISyncSource provides access to the set of objects that are located in a
 * synchronization source.  A synchronization source is read-only; to write
 * to a source, callers should use the protocol-specific interface supported
 * in the source.
 */
public interface ISyncSource
{    
    /**
     * Locked objects are listed, but the service does not copy them until unlocked.
     */
    public List<ISyncObject> list() throws SyncServiceException;
  
}
