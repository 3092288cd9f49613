/*
 * Holds the fields of an AppleDouble header and serializes them in one of two layouts. The OS 9
 * layout has six entries: filename, comment, dates, Finder info, file attributes and resource
 * fork. The other layout has two: Finder info and resource fork. The descriptor table lives in a
 * DmAppleDoubleHeaderData built with the same flag, and setResourceFork keeps that table's
 * resource-fork length in step with the bytes held here. Each write method emits the table first,
 * then the entry bodies in the order the table's offsets assume, and zero-pads the OS 9 form; one
 * variant writes to a RandomAccessFile and the other to a DataOutputStream.
 */
package com.seldevia.util.mac.appledouble;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.SimpleTimeZone;

/**
 *
 * Encapsulates the data contained in an AppleDouble Header.
 */

public class DmAppleDoubleHeader
{
    private DmFinderInfo m_finderInfo;
    private DmExtendedFinderInfo m_extendedFinderInfo;
    private String m_filename;
    private String m_comment;
    private Calendar m_creationDate;
    private Calendar m_modificationDate;
    private Calendar m_backupDate;
    private Calendar m_accessDate;
    /**
     * Starts as an empty array, so write emits no fork bytes, matching the descriptor's initial
     * length of 0.
     */
    private byte[] m_resourceFork;
    private DmAppleDoubleHeaderData m_headerData;
    private boolean m_OS9;
    private DmFileAttributes m_fileAttributes;

    /**
     * An empty filename and comment are written as all-zero fields, and null dates as the
     * null-date marker. The header data gets the same flag so that its table describes the layout
     * write produces.
     */
    public DmAppleDoubleHeader(boolean os9)
    {
        m_finderInfo = null;
        m_extendedFinderInfo = null;
        m_filename = "";
        m_comment = "";
        m_creationDate = null;
        m_modificationDate = null;
        m_backupDate = null;
        m_accessDate = null;
        m_resourceFork = new byte[0];
        m_headerData = null;
        m_fileAttributes = new DmFileAttributes((short) 0, (short) 0);
        m_OS9 = os9;
        m_headerData = new DmAppleDoubleHeaderData(m_OS9);
    }

    public DmAppleDoubleHeaderData getHeaderData()
    {
        return m_headerData;
    }

    public void setHeaderData(DmAppleDoubleHeaderData headerData)
    {
        m_headerData = headerData;
    }

    public DmFinderInfo getFinderInfo()
    {
        return m_finderInfo;
    }

    public void setFinderInfo(DmFinderInfo finderInfo)
    {
        m_finderInfo = finderInfo;
    }

    public DmExtendedFinderInfo getExtendedFinderInfo()
    {
        return m_extendedFinderInfo;
    }

    public void setExtendedFinderInfo(DmExtendedFinderInfo extendedFinderInfo)
    {
        m_extendedFinderInfo = extendedFinderInfo;
    }

    public String getFilename()
    {
        return m_filename;
    }

    public void setFilename(String filename)
    {
        m_filename = filename;
    }

    public String getComment()
    {
        return m_comment;
    }

    public void setComment(String comment)
    {
        m_comment = comment;
    }

    public Calendar getCreationDate()
    {
        return m_creationDate;
    }

    public void setCreationDate(Calendar creationDate)
    {
        m_creationDate = creationDate;
    }

    public Calendar getModificationDate()
    {
        return m_modificationDate;
    }

    public void setModificationDate(Calendar modificationDate)
    {
        m_modificationDate = modificationDate;
    }

    public Calendar getBackupDate()
    {
        return m_backupDate;
    }

    public void setBackupDate(Calendar backupDate)
    {
        m_backupDate = backupDate;
    }

    public Calendar getAccessDate()
    {
        return m_accessDate;
    }

    public void setAccessDate(Calendar accessDate)
    {
        m_accessDate = accessDate;
    }

    /**
     * Also sets the length in the current header data's resource-fork descriptor. After
     * setHeaderData, this updates the replacement table, not the one the constructor built. The
     * array is stored as given, not copied.
     */
    public void setResourceFork(byte[] resourceFork)
    {
        m_resourceFork = resourceFork;
        m_headerData.updateResourceForkDescriptor(resourceFork);
    }

    public byte[] getResourceFork()
    {
        return m_resourceFork;
    }

    public DmFileAttributes getFileAttributes()
    {
        return m_fileAttributes;
    }

    public void setFileAttributes(DmFileAttributes fileAttributes)
    {
        m_fileAttributes = fileAttributes;
    }

    /**
     * Writes from the file's current pointer. The offsets in the table count from the first byte
     * this call writes, so the pointer should be at the start of the header.
     */
    public void write(RandomAccessFile fos)
        throws IOException
    {
        m_headerData.write(fos);
        if (m_OS9) {
            // A string longer than its field is cut to the field, so later entries keep their
            // offsets.
            writeString(fos, getFilename(), DmAppleDoubleHeaderConstants.s_filenameLength);
            writeString(fos, getComment(), DmAppleDoubleHeaderConstants.s_commentLength);
            // This extra zero byte follows the 201-byte comment. The header data adds 1 to the
            // offset after the comment for it, which puts the dates at 98 + 32 + 201 + 1 = 332.
            fos.write(0);
            // Four 4-byte dates fill the 16-byte dates entry in creation, modification, backup,
            // access order, which is the order the parser reads them back.
            writeDate(fos, getCreationDate());
            writeDate(fos, getModificationDate());
            writeDate(fos, getBackupDate());
            writeDate(fos, getAccessDate());
            // Finder info and extended Finder info together fill the 32-byte Finder entry; the
            // extended part is read back from the entry offset plus 16.
            if (getFinderInfo() != null)
                getFinderInfo().write(fos);
            if (getExtendedFinderInfo() != null)
                getExtendedFinderInfo().write(fos);
            if (getFileAttributes() != null)
                getFileAttributes().write(fos);
            fos.write(getResourceFork());
            // The target size is the byte count rounded to whole kilobytes, plus that kilobyte
            // count modulo 4, times 1024. For 1500 bytes: round(1.46) = 1, 1 % 4 = 1, target 2048,
            // so 548 zeros are added. For 4200 bytes: round(4.10) = 4, 4 % 4 = 0, target 4096,
            // which is below the size, so nothing is added.
            long size = fos.getFilePointer();
			int kilobytes = Math.round(size / 1024f);
			int adjustment = kilobytes % 4;
			int count = (kilobytes + adjustment) * 1024;
            // add padding
            for(long i=size; i<count; i++)
                fos.write(0);
        } else {
            // This layout has only Finder info and the resource fork, matching the two-entry table
            // with offsets 50 and 82, and it gets no padding.
            if (getFinderInfo() != null)
                getFinderInfo().write(fos);
            if (getExtendedFinderInfo() != null)
                getExtendedFinderInfo().write(fos);
            fos.write(getResourceFork());
        }
    }

    /**
     * Same layout as the file variant. The padding here uses size(), the count of bytes written
     * through this stream, so it is measured from what this stream has written rather than from a
     * file position.
     */
    public void write(DataOutputStream fos)
            throws IOException
    {
        m_headerData.write(fos);
        if (m_OS9) {
            writeString(fos, getFilename(), DmAppleDoubleHeaderConstants.s_filenameLength);
            writeString(fos, getComment(), DmAppleDoubleHeaderConstants.s_commentLength);
            fos.write(0);
            writeDate(fos, getCreationDate());
            writeDate(fos, getModificationDate());
            writeDate(fos, getBackupDate());
            writeDate(fos, getAccessDate());
            if (getFinderInfo() != null)
                getFinderInfo().write(fos);
            if (getExtendedFinderInfo() != null)
                getExtendedFinderInfo().write(fos);
            if (getFileAttributes() != null)
                getFileAttributes().write(fos);
            fos.write(getResourceFork());
            long size = fos.size();
            if (size < 0)
                throw new IOException("AppleDouble Header exceeds Maximum size for DataOutputStream");
            else {
                int kilobytes = Math.round(size / 1024f);
                int adjustment = kilobytes % 4;
                int count = (kilobytes + adjustment) * 1024;
                // add padding
                for(long i=size; i<count; i++)
                    fos.write(0);
            }
        } else {
            if (getFinderInfo() != null)
                getFinderInfo().write(fos);
            if (getExtendedFinderInfo() != null)
                getExtendedFinderInfo().write(fos);
            fos.write(getResourceFork());
        }
    }

    public boolean isOS9() {
        return m_OS9;
    }

    /**
     * Writes at most length bytes in the platform default charset, then zero-fills up to length.
     */
    private void writeString(RandomAccessFile fos, String string, int length)
        throws IOException
    {
        byte[] bytes = string.getBytes();
        fos.write(bytes, 0, Math.min(bytes.length, length));
        // Because the fill starts at bytes.length rather than at the count written, a truncated
        // string gets no fill, and the field is always exactly length bytes.
        for(int i=bytes.length;i<length;i++) {
            fos.write(0);
        }
    }

    /**
     * Same truncation and zero-fill as the RandomAccessFile variant.
     */
    private void writeString(DataOutputStream fos, String string, int length)
        throws IOException
    {
        byte[] bytes = string.getBytes();
        fos.write(bytes, 0, Math.min(bytes.length, length));
        for(int i=bytes.length;i<length;i++) {
            fos.write(0);
        }
    }

    /**
     * Writes a signed count of seconds from 2000-01-01 00:00 GMT, rounded to the nearest second. A
     * null date becomes Integer.MIN_VALUE, which the parser turns back into null. Example:
     * 2000-01-02 00:00:00.600 GMT gives round(86400.6) = 86401, and dates before 2000 give
     * negative values.
     */
    private void writeDate(RandomAccessFile fos, Calendar date)
        throws IOException
    {
        if(date == null)
        {
            fos.writeInt(Integer.MIN_VALUE);
        } else
        {
            // The epoch is rebuilt on each call in a zero-offset zone, so the local time zone does
            // not shift the count.
            Calendar appleEpoch = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
            appleEpoch.set(Calendar.YEAR, 2000);
            appleEpoch.set(Calendar.MONTH, 0);
            appleEpoch.set(Calendar.DATE, 1);
            appleEpoch.set(Calendar.HOUR_OF_DAY, 0);
            appleEpoch.set(Calendar.MINUTE, 0);
            appleEpoch.set(Calendar.SECOND, 0);
            appleEpoch.set(Calendar.MILLISECOND, 0);
            long millis = appleEpoch.getTime().getTime();
            int sysdate = (int) Math.round((date.getTime().getTime() - millis) / 1000d);
            fos.writeInt(sysdate);
        }
    }

    /**
     * Same conversion and null marker as the RandomAccessFile variant.
     */
    private void writeDate(DataOutputStream fos, Calendar date)
            throws IOException
    {
        if(date == null)
        {
            fos.writeInt(Integer.MIN_VALUE);
        } else
        {
            Calendar appleEpoch = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
            appleEpoch.set(Calendar.YEAR, 2000);
            appleEpoch.set(Calendar.MONTH, 0);
            appleEpoch.set(Calendar.DATE, 1);
            appleEpoch.set(Calendar.HOUR_OF_DAY, 0);
            appleEpoch.set(Calendar.MINUTE, 0);
            appleEpoch.set(Calendar.SECOND, 0);
            appleEpoch.set(Calendar.MILLISECOND, 0);
            long millis = appleEpoch.getTime().getTime();
            int sysdate = (int) Math.round((date.getTime().getTime() - millis) / 1000d);
            fos.writeInt(sysdate);
        }
    }
}
