/*
 * Holds the 16-byte extended Finder info record: icon ID, three reserved shorts, a script byte, an
 * extended-flags byte, a comment ID and a home directory ID. It is read from the second half of a
 * Finder entry and written in the same field order, so a parsed record writes back byte for byte.
 */
package com.seldevia.util.mac.appledouble;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class holds Mac Extended Finder Info of a file.
 */

public class DmExtendedFinderInfo
{
    private short m_iconID;
    private short m_reserved[];
    private byte m_script;
    private byte m_xFlags;
    private short m_commentID;
    private int m_homeDirectoryID;

    public DmExtendedFinderInfo()
    {
        m_iconID = 0;
        m_reserved = new short[3];
        m_reserved[0] = 0;
        m_reserved[1] = 0;
        m_reserved[2] = 0;

        m_script = 0;
        m_xFlags = 0;
        m_commentID = 0;
        m_homeDirectoryID = 0;
    }

    public DmExtendedFinderInfo(RandomAccessFile raf, DmEntryDescriptor descriptor)
        throws IOException
    {
        raf.seek(0);
        // The extended record follows the first 16 bytes of the 32-byte Finder entry, so reading
        // starts at the entry offset plus 16.
        raf.seek(descriptor.getOffset() + 16);
        m_iconID = raf.readShort();
        m_reserved = new short[3];
        m_reserved[0] = raf.readShort();
        m_reserved[1] = raf.readShort();
        m_reserved[2] = raf.readShort();

        m_script = raf.readByte();
        m_xFlags = raf.readByte();
        m_commentID = raf.readShort();
        m_homeDirectoryID = raf.readInt();
    }

    /**
     * Writes at the current position: 2+2+2+2+1+1+2+4 = 16 bytes, the space the Finder entry
     * leaves after its first 16.
     */
    public void write(RandomAccessFile raf)
        throws IOException
    {
        raf.writeShort(m_iconID);
        raf.writeShort(m_reserved[0]);
        raf.writeShort(m_reserved[1]);
        raf.writeShort(m_reserved[2]);
        raf.writeByte(m_script);
        raf.writeByte(m_xFlags);
        raf.writeShort(m_commentID);
        raf.writeInt(m_homeDirectoryID);
    }

    public void write(DataOutputStream out)
            throws IOException
    {
        out.writeShort(m_iconID);
        out.writeShort(m_reserved[0]);
        out.writeShort(m_reserved[1]);
        out.writeShort(m_reserved[2]);
        out.writeByte(m_script);
        out.writeByte(m_xFlags);
        out.writeShort(m_commentID);
        out.writeInt(m_homeDirectoryID);
    }


    public short getIconID()
    {
        return m_iconID;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public short[] getReserved()
    {
        return m_reserved;
    }

    public byte getScript()
    {
        return m_script;
    }

    public byte getxFlags()
    {
        return m_xFlags;
    }

    public short getCommentID()
    {
        return m_commentID;
    }

    public int getHomeDirectoryID()
    {
        return m_homeDirectoryID;
    }
}
