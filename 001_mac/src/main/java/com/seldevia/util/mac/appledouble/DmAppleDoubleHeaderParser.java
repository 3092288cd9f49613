package com.seldevia.util.mac.appledouble;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.SimpleTimeZone;

/**
 *Parses the data contained in an AppleDouble header file.
 */

public class DmAppleDoubleHeaderParser
{

    public DmAppleDoubleHeaderParser()
    {
    }

    /**
     * Parses the AppleDouble header from the passed filename,
     * returning the filled out DmAppleDoubleHeader object.
     *
     * @param adFile
     * @return DmAppleDoubleHeader
     */
    public DmAppleDoubleHeader parse(String adFile)
        throws IOException
    {
        // Opened read-only and closed whether or not the header reads. Any error while closing is
        // ignored.
        RandomAccessFile raf = new RandomAccessFile(adFile, "r");
        try
        {
            return readHeader(raf);
        }
        finally
        {
            try
            {
                raf.close();
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Method for reading AppleDouble headers.
     *
     * @param raf
     * @return DmAppleDoubleHeader
     */
    private DmAppleDoubleHeader readHeader(RandomAccessFile raf)
        throws IOException
    {
        DmAppleDoubleHeaderData headerData = new DmAppleDoubleHeaderData(raf);

        DmAppleDoubleHeader appleDoubleHeader = null;
        // two descriptors mean OS X (false), otherwise OS 9 (true)
        if (headerData.getDescriptors().length == 2) {
            appleDoubleHeader = new DmAppleDoubleHeader(false);
        } else {
            appleDoubleHeader = new DmAppleDoubleHeader(true);
        }

        DmEntryDescriptor descriptors[] = headerData.getDescriptors();
        for(int i = 0; i < descriptors.length; i++)
        {
            DmEntryDescriptor descriptor = descriptors[i];
            // Entries are read by seeking to each descriptor's offset, so their order in the file
            // does not matter. Unlisted IDs are skipped.
            switch(descriptor.getEntryID())
            {
            case DmEntryDescriptorID.s_resourceForkID:
                appleDoubleHeader.setResourceFork(new DmResourceFork(raf, descriptor).getBytes());
                break;

            case DmEntryDescriptorID.s_filenameID:
                appleDoubleHeader.setFilename(readDescriptorString(raf, descriptor));
                break;

            case DmEntryDescriptorID.s_commentID:
                appleDoubleHeader.setComment(readDescriptorString(raf, descriptor));
                break;

            case DmEntryDescriptorID.s_datesID:
                // The last argument selects one of the four 4-byte dates within the entry.
                appleDoubleHeader.setCreationDate(readDescriptorDate(raf, descriptor, 0));
                appleDoubleHeader.setModificationDate(readDescriptorDate(raf, descriptor, 1));
                appleDoubleHeader.setBackupDate(readDescriptorDate(raf, descriptor, 2));
                appleDoubleHeader.setAccessDate(readDescriptorDate(raf, descriptor, 3));
                break;

            case DmEntryDescriptorID.s_fileAttribsID:
                appleDoubleHeader.setFileAttributes(new DmFileAttributes(raf, descriptor));
                break;

            case DmEntryDescriptorID.s_finderID:
                appleDoubleHeader.setFinderInfo(new DmFinderInfo(raf, descriptor));
                // Both objects read the same entry. The extended info starts 16 bytes into it.
                appleDoubleHeader.setExtendedFinderInfo(new DmExtendedFinderInfo(raf, descriptor));
                break;
            }
        }
        // Set after the loop, since the parsed descriptors already hold the resource fork's
        // length and setResourceFork above must not change one of them.
        appleDoubleHeader.setHeaderData(headerData);

        return appleDoubleHeader;
    }

    /**
     * Returns a String representation of the data contained in the specified entry
     * descriptor.
     *
     * @param raf
     * @param descriptor
     * @return String
     */
    private String readDescriptorString(RandomAccessFile raf, DmEntryDescriptor descriptor)
        throws IOException
    {
        raf.seek(0);
        raf.seek(descriptor.getOffset());
        // A negative length is rejected. A length past end of file is cut to the bytes available,
        // giving a shorter string instead of EOFException.
        int length = descriptor.getDataLength();
        if (length < 0)
            throw new IOException("Invalid entry descriptor length: " + length);
        long available = raf.length() - raf.getFilePointer();
        if (length > available)
            length = (int) Math.max(0L, available);
        byte byteArray[] = new byte[length];
        raf.readFully(byteArray);

        // trim removes the zero padding, and also any leading or trailing spaces or control
        // characters in the stored text.
        return new String(byteArray).trim();
   }

    private Calendar readDescriptorDate(RandomAccessFile raf, DmEntryDescriptor descriptor, int offset)
        throws IOException
    {
        raf.seek(0);
        raf.seek(descriptor.getOffset() + (offset*4));
        int seconds = raf.readInt();

        // Integer.MIN_VALUE is the marker writeDate uses for a null date.
        if (seconds == Integer.MIN_VALUE)
            return null;

		Calendar appleEpoch = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        appleEpoch.set(Calendar.YEAR, 2000);
        appleEpoch.set(Calendar.MONTH, 0);
        appleEpoch.set(Calendar.DATE, 1);
        appleEpoch.set(Calendar.HOUR_OF_DAY, 0);
        appleEpoch.set(Calendar.MINUTE, 0);
        appleEpoch.set(Calendar.SECOND, 0);
        appleEpoch.set(Calendar.MILLISECOND, 0);

        // seconds is signed. For example, -86400 gives 1999-12-31 00:00 GMT.
        appleEpoch.add(Calendar.SECOND, seconds);
        return appleEpoch;
    }

    /**
     * Parses args[0] and discards the result. Any IOException is ignored.
     */
    public static void main(String[] args) {
        DmAppleDoubleHeaderParser adHeaderParser = new DmAppleDoubleHeaderParser();
        try {
            adHeaderParser.parse(args[0]);
        } catch (java.io.IOException e) {

        }
    }
}
