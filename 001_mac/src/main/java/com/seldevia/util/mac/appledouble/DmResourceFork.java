package com.seldevia.util.mac.appledouble;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Resource fork object; holds the bytes of the data. Constructors are
 * package private.
 */
public class DmResourceFork
{
    /**
     * The whole fork is held in memory.
     */
    private byte[] m_bytes;

    /**
     * Constructor
     *
     * @param ba    byte array - get data form file
     */
    DmResourceFork(byte[] ba)
    {
        // The array is stored as given, so later changes by the caller show through getBytes.
        m_bytes = ba;
    }

    /**
     * Constructor
     *
     * @param raFile    An open RandomAccessFile
     * @param rfDesc
     * @throws IOException
     */
    DmResourceFork(RandomAccessFile raFile, DmEntryDescriptor rfDesc)
        throws IOException
    {
        // move to the start of the file
        raFile.seek(0);

        // seek byte offset
        raFile.seek(rfDesc.getOffset());

        int length = rfDesc.getDataLength();
        // The length is checked against the bytes left after the offset before allocating. A
        // negative or oversized descriptor length then gives EOFException instead of a bad
        // allocation.
        if (length < 0 || length > raFile.length() - raFile.getFilePointer())
        {
            throw new EOFException("Resource fork extends past end of file");
        }

        m_bytes = new byte[length];
        // This throws EOFException if the file ends early.
        raFile.readFully(m_bytes);
    }

    /**
     * Saves the Resource Fork to the file.
     *
     * @param raFile
     * @throws IOException
     */
    public void write(RandomAccessFile raFile, DmEntryDescriptor rfDesc)
        throws IOException
    {
        // start at offset
        raFile.seek(0);
        // The full array is written at the descriptor offset. The descriptor's length is not
        // consulted here.
        raFile.seek(rfDesc.getOffset());

        // write data
        raFile.write(m_bytes);
    }

    /**
     * get the raw resource fork data.
     *
     * @return byte [] - the resources data.
     */
    public byte[] getBytes()
    {
        // This returns the held array itself, not a copy.
        return m_bytes;
    }
}
