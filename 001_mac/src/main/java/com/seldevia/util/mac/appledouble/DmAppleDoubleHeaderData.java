/*
 * Holds the fixed AppleDouble prefix (magic number, version and four filler ints) and the table of
 * entry descriptors, and writes them as 26 bytes plus 12 per entry. One constructor builds the
 * table for a new header, giving each entry the offset and length that match the order in which
 * DmAppleDoubleHeader.write emits the bodies. The other reads an existing table from a file's
 * current position. The owning header calls updateResourceForkDescriptor to keep the resource-fork
 * length current.
 */
package com.seldevia.util.mac.appledouble;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DmAppleDoubleHeaderData
{
    private int m_magicNumber;
    private int m_version;
    private int m_filler[];
    private DmEntryDescriptor m_descriptors[];
    private boolean m_OS9;

    DmAppleDoubleHeaderData(boolean os9)
    {
        m_OS9 = os9;
        m_magicNumber = DmAppleDoubleHeaderConstants.s_magicNumber;
        m_version = DmAppleDoubleHeaderConstants.s_versionNumber;
        m_filler = new int[4];
        for(int i = 0; i < m_filler.length; i++)
            m_filler[i] = 0;

        // OS 9 table: the bodies start at 26 + 12*6 = 98. Filename is at 98 (32 bytes), comment at
        // 130 (201), dates at 332 (16), Finder info at 348 (32), attributes at 380 (4) and the
        // resource fork at 384.
        if (m_OS9) {
            m_descriptors = new DmEntryDescriptor[6];
            int offset = DmAppleDoubleHeaderConstants.s_headerSize +
                         DmAppleDoubleHeaderConstants.s_descriptorEntryLength * m_descriptors.length;
            m_descriptors[0] = new DmEntryDescriptor(DmEntryDescriptorID.s_filenameID, offset, DmAppleDoubleHeaderConstants.s_filenameLength);
            offset += DmAppleDoubleHeaderConstants.s_filenameLength;
            m_descriptors[1] = new DmEntryDescriptor(DmEntryDescriptorID.s_commentID, offset, DmAppleDoubleHeaderConstants.s_commentLength);
            offset += DmAppleDoubleHeaderConstants.s_commentLength + 1; //for prepended byte in DmAppleDoubleHeader write
            m_descriptors[2] = new DmEntryDescriptor(DmEntryDescriptorID.s_datesID, offset, DmAppleDoubleHeaderConstants.s_datesLength);
            offset += DmAppleDoubleHeaderConstants.s_datesLength;
            m_descriptors[3] = new DmEntryDescriptor(DmEntryDescriptorID.s_finderID, offset, DmAppleDoubleHeaderConstants.s_finderLength);
            offset += DmAppleDoubleHeaderConstants.s_finderLength;
            m_descriptors[4] = new DmEntryDescriptor(DmEntryDescriptorID.s_fileAttribsID, offset, DmAppleDoubleHeaderConstants.s_fileAttribsLength);
            offset += DmAppleDoubleHeaderConstants.s_fileAttribsLength;
            // The fork length starts at 0 and is set later through updateResourceForkDescriptor.
            m_descriptors[5] = new DmEntryDescriptor(DmEntryDescriptorID.s_resourceForkID, offset, 0);
        } else {
            // Two-entry table: the bodies start at 26 + 12*2 = 50, with Finder info at 50 and the
            // resource fork at 82.
            m_descriptors = new DmEntryDescriptor[2];
            int offset = DmAppleDoubleHeaderConstants.s_headerSize +
                         DmAppleDoubleHeaderConstants.s_descriptorEntryLength * m_descriptors.length;
            m_descriptors[0] = new DmEntryDescriptor(DmEntryDescriptorID.s_finderID, offset, DmAppleDoubleHeaderConstants.s_finderLength);
            offset += DmAppleDoubleHeaderConstants.s_finderLength;
            m_descriptors[1] = new DmEntryDescriptor(DmEntryDescriptorID.s_resourceForkID, offset, 0);
        }
    }

    /**
     * Reads from raf's current position, so the caller must have it at the start of the header.
     * The count is a signed short, and a negative one is rejected before the array is sized.
     */
    DmAppleDoubleHeaderData(RandomAccessFile raf)
        throws IOException
    {
        m_magicNumber = raf.readInt();
        m_version = raf.readInt();
        m_filler = new int[4];
        for(int i = 0; i < m_filler.length; i++)
            m_filler[i] = raf.readInt();

        short descriptorCount = raf.readShort();
        if (descriptorCount < 0)
            throw new IOException("Invalid entry descriptor count: " + descriptorCount);
        m_descriptors = new DmEntryDescriptor[descriptorCount];
        for(int i = 0; i < descriptorCount; i++)
             m_descriptors[i] = new DmEntryDescriptor(raf);
    }

    /**
     * Writes the fields in the order the reading constructor consumes them; the count is the array
     * length, written as a short.
     */
    public void write(RandomAccessFile raf)
        throws IOException
    {
        raf.writeInt(m_magicNumber);
        raf.writeInt(m_version);
        for(int i = 0; i < m_filler.length; i++)
            raf.writeInt(m_filler[i]);

        raf.writeShort(m_descriptors.length);
        for(int i = 0; i < m_descriptors.length; i++)
            m_descriptors[i].write(raf);
    }

    public void write(DataOutputStream out)
            throws IOException
    {
        out.writeInt(m_magicNumber);
        out.writeInt(m_version);
        for(int i = 0; i < m_filler.length; i++)
            out.writeInt(m_filler[i]);

        out.writeShort(m_descriptors.length);
        for(int i = 0; i < m_descriptors.length; i++)
            m_descriptors[i].write(out);
    }


    public int getMagicNumber()
    {
        return m_magicNumber;
    }

    public int getVersion()
    {
        return m_version;
    }

    /**
     * Returns the internal array, so changes to its descriptors change what write emits.
     */
    public DmEntryDescriptor[] getDescriptors()
    {
        return m_descriptors;
    }

    /**
     * Relies on the positions the creating constructor gives the resource-fork entry: last of six
     * for OS 9, second of two otherwise.
     */
    public void updateResourceForkDescriptor(byte[] resourceFork) {
        if (m_OS9) {
            m_descriptors[5].setDataLength(resourceFork.length);
        } else {
            m_descriptors[1].setDataLength(resourceFork.length);
        }
    }

}
