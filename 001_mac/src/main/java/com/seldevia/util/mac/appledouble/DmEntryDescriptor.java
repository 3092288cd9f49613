/*
 * One 12-byte row of the AppleDouble entry table: entry ID, the byte offset of the entry's data,
 * and its length, each a 4-byte big-endian int, written and read in that order.
 */
package com.seldevia.util.mac.appledouble;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stores information about a single AppleDouble Entry Descriptor.
 *
 */

public class DmEntryDescriptor
{
    private int m_entryID;
    private int m_offset;
    private int m_dataLength;

    /**
     * Entry Descriptor constructor, used for creation.
     *
     */
    DmEntryDescriptor(int entryID, int offset, int dataLength)
    {
        m_entryID = entryID;
        m_offset = offset;
        m_dataLength = dataLength;
    }

    /**
     * Entry Descriptor constructor, used for parsing and extraction.
     *
     */
    DmEntryDescriptor(RandomAccessFile raf)
        throws IOException
    {
        // Reads the next 12 bytes from the current position, so rows must be read in table order.
        m_entryID = raf.readInt();
        m_offset = raf.readInt();
        m_dataLength = raf.readInt();
    }

    public void write(RandomAccessFile raf)
        throws IOException
    {
        raf.writeInt(m_entryID);
        raf.writeInt(m_offset);
        raf.writeInt(m_dataLength);
    }

    public void write(DataOutputStream out)
            throws IOException
    {
        out.writeInt(m_entryID);
        out.writeInt(m_offset);
        out.writeInt(m_dataLength);
    }


    public int getEntryID()
    {
        return m_entryID;
    }

    public int getOffset()
    {
        return m_offset;
    }

    public int getDataLength()
    {
        return m_dataLength;
    }

    /**
     * Used to set the resource-fork length once its bytes are known; the offset stays unchanged.
     */
    public void setDataLength(int length)
    {
        m_dataLength = length;
    }


}
