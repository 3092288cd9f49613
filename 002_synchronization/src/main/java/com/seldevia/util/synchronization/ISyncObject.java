package com.seldevia.util.synchronization;

/**
 * An ISyncObject represents an object whose content is synchronized by an
 * <code>ISyncService</code>.  
 */

public interface ISyncObject
{
    /**
     * ISyncObjects have associated ID-strings. For a given source or destination
     * object in a synchronization service, no two ISyncObjects will share the
     * same ID.
     *
     * @return the id String
     **/
    public String getId();
}
