package com.seldevia.util.synchronization.impl;

import com.seldevia.util.synchronization.ISyncDestination;
import com.seldevia.util.synchronization.ISyncObject;
import com.seldevia.util.synchronization.SyncServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DestinationFolder provides a local filesystem destination for a
 * SyncService instance.  A DestinationFolder is responsible for reading files
 * from a local filesystem, determining which files are present, and returning
 * a file's content.
 */

class DestinationFolder implements ISyncDestination
{
    /**
     * Creates a new destination folder based on the named filesystem path.
     * If the folder does not exist it is created.
     * Only files (non-directory entries) will be examined or copied.
     * @param path String representing the path to the local filesystem
     *             folder to use as the destination folder.
     * @throws SyncServiceException if the folder could not be created.
     */
    DestinationFolder(String path)
              throws SyncServiceException
    {
        // The destination requires a valid folder.  If it isn't there, we'll
        // create it.
        m_strLocalPath = path;
        File folder = new File(m_strLocalPath);
        if (folder.exists() == false)
        {
            // mkdirs also creates missing parent folders; any failure ends construction with an
            // exception.
            if (folder.mkdirs() == false)
            {
                throw new SyncServiceException("Failed to create folder: " +
                                               m_strLocalPath);
            }
        }
    }

    /**
     * Returns a list of ISyncObject files found in the destination
     */
    public synchronized List<ISyncObject> list()
           throws SyncServiceException
    {
        // Directories and names that do not split into exactly two parts are left out.
        ArrayList<ISyncObject> syncObjects = new ArrayList<>();
        File[] files = listFiles();        
        for (File file : files)
        {
            // The file name is the objectid and version stamp separated by
            // "&_vstamp_="  To recover the objectid, split on that string
            String[] names = file.getName().split(VSTAMP_EQUAL);
            // Example: "abc&_vstamp_=3" gives id "abc" and stamp "3". A name without the
            // separator, or with it twice, is skipped; a trailing separator gives one part, since
            // split drops trailing empty strings.
            if (names.length == 2)
            {
                // Destination files carry no lock state, so these objects are never locked.
                ISyncObject syncObject = new SyncObject(names[0], names[1]);
                syncObjects.add(syncObject);
            }
        }
        return syncObjects;
    }

    /**
     * Provides access to a files contents.
     */
    public synchronized ByteArrayInputStream getContent(ISyncObject object)
           throws SyncServiceException
    {

        try
        {
            // The cast requires a SyncObject; its id and stamp rebuild the file name.
            File localFile = new File(m_strLocalPath, getFilename((SyncObject)object));
            try (FileInputStream fis = new FileInputStream(localFile))
            {
                // The buffer is sized from the file length read here, before the file is opened for
                // reading.
                int len = (int)localFile.length();
                byte[] buf = new byte[len];
                DataInputStream dataInput = new DataInputStream(fis);
                // readFully throws EOFException if the file is shorter than the length read above.
                dataInput.readFully(buf);
                return new ByteArrayInputStream(buf);
            }
        }
        catch (IOException ex)
        {
            throw new SyncServiceException(ex);
        }
    }

    public String getAbsoluteFilePath(ISyncObject object)
                                          throws SyncServiceException
    {
        File localFile = new File(m_strLocalPath, getFilename((SyncObject)object));
        // A missing file is reported here rather than left to the caller.
        if (localFile.exists() == false)
        {
            throw new SyncServiceException("File doesn't exist: " +
                                            getFilename((SyncObject)object));
        }
        return localFile.getAbsolutePath();
    }
    
    
    /**
     * Writes the buffered content to the object's file in the destination.
     */
    synchronized void setContent(SyncObject object, ByteArrayOutputStream output)
           throws SyncServiceException
    {
        try
        {
            // The name includes the version stamp, so a new version lands in a new file; a file
            // with the same name is overwritten.
            File localFile = new File(m_strLocalPath, getFilename(object));
            try (FileOutputStream fos = new FileOutputStream(localFile))
            {
                fos.write(output.toByteArray());
            }
        }
        catch (IOException ex)
        {
            throw new SyncServiceException(ex);
        }
    }


    
    /**
     * Removes a named file from the destination folder.
     */
    synchronized void delete(SyncObject object) throws SyncServiceException
    {
        File localFile = new File(m_strLocalPath, getFilename(object));
        // A file already gone is not an error; only a failed removal throws.
        if (localFile.exists())
        {
            if (localFile.delete() == false)
            {
                throw new SyncServiceException("Failed to delete file: " +
                                               localFile.getAbsolutePath());
            }
        }
    }


    private File[] listFiles()
    {
        // If there's no destination, we return an empty list of files, and
        // let the calling synchronization methods decide how to handle that
        File folder = new File(m_strLocalPath);
        if (folder.exists() == false)
        {
            return new File[] {};
        }
        // Subfolders are excluded, so only plain files can become sync objects.
        return folder.listFiles(FILE_ONLY_FILTER);
    }


    private static String getFilename(SyncObject object)
    {
        // Example: id "abc" and stamp "3" give "abc&_vstamp_=3", which list() splits back into the
        // same pair.
        return object.getId() + VSTAMP_EQUAL + object.getVStamp();
    }


    private String m_strLocalPath = null;
    /**
     * Must not appear inside an id or stamp, or list() cannot recover the pair.
     */
    private final static String VSTAMP_EQUAL = "&_vstamp_=";
    private final static FileOnlyFilter FILE_ONLY_FILTER = new FileOnlyFilter();

    private static class FileOnlyFilter
            implements FileFilter
    {
        public boolean accept(File file)
        {
            return file.isFile();
        }
    }
}
