package com.seldevia.util.synchronization;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * An ISyncDestination provides access to the set of objects that are located in
 * the destination and to their content.  A synchronization destination is
 * read-only; to write to a destination, callers should use
 * <code>ISyncService</code>.
 */
public interface ISyncDestination
{
    public List<ISyncObject> list() throws SyncServiceException;
    /**
     * The object must come from list(), since its id and version stamp name the file; the content
     * is read whole.
     */
    public ByteArrayInputStream getContent(ISyncObject object)
                                           throws SyncServiceException;
    public String getAbsoluteFilePath(ISyncObject object)
                                      throws SyncServiceException;
}
