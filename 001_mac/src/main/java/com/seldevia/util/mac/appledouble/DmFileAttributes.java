/*
 * Holds the two 2-byte values of the 4-byte file attributes entry; it reads them from the entry's
 * offset and writes them at the current position in the same order.
 */
package com.seldevia.util.mac.appledouble;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class holds file attribute info of a file.
 */

public class DmFileAttributes
{
    private short m_protected = 0;
    private short m_locked = 0;

    /**
     * The header creates one with both values 0, so a new OS 9 header writes four zero bytes here.
     */
    DmFileAttributes(short isProtected, short isLocked) {
        m_protected = isProtected;
        m_locked = isLocked;
    }

    DmFileAttributes(RandomAccessFile raf, DmEntryDescriptor descriptor)
        throws IOException
    {
        raf.seek(0);
        // Reads exactly 4 bytes at the entry offset, whatever length the descriptor states.
        raf.seek(descriptor.getOffset());
        m_protected = raf.readShort();
        m_locked =  raf.readShort();
    }

    public void write(RandomAccessFile raf)
        throws IOException
    {
        raf.writeShort(m_protected);
        raf.writeShort(m_locked);
    }

    public void write(DataOutputStream out)
            throws IOException
    {
        out.writeShort(m_protected);
        out.writeShort(m_locked);
    }

    public short getProtected() {
        return m_protected;
    }

    public void setProtected(short isProtected) {
        m_protected = isProtected;
    }

    public short getLocked() {
        return m_locked;
    }

    public void setLocked(short isLocked) {
        m_locked = isLocked;
    }

}
