package com.seldevia.util.mac.appledouble;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Rewrites an AppleDouble file from a parsed header in the other layout. A header already in the
 * target layout leaves the file untouched.
 */
public class DmAppleDoubleConverter {

    /**
     * Converts the specified Apple Double header (possibly OS X format) to OS 9 format.
     * @param fileName the name of file to be converted
     * @param header the header to be converted
     * @throws IOException when fileName can't be accessed
     */
    public static void convertToOS9 (String fileName, DmAppleDoubleHeader header) throws IOException {
	// Dates are set to null so they are written as the "no date" marker. Filename, Finder info and
	// resource fork are carried over.
	if (!header.isOS9()) {
	    DmAppleDoubleHeader os9Header = new DmAppleDoubleHeader(true);
	    os9Header.setFilename(header.getFilename());
	    os9Header.setComment("");
	    os9Header.setAccessDate(null);
	    os9Header.setBackupDate(null);
	    os9Header.setCreationDate(null);
	    os9Header.setModificationDate(null);
	    os9Header.setFinderInfo(header.getFinderInfo());
	    os9Header.setExtendedFinderInfo(header.getExtendedFinderInfo());
	    os9Header.setResourceFork(header.getResourceFork());
	    // "rw" writes from offset 0 without truncating, so any bytes past the new end keep their
	    // old values.
	    try (RandomAccessFile oFile = new RandomAccessFile (fileName, "rw")) {
		os9Header.write(oFile);
	    }
	}
    }

    /**
     * Converts the specified Apple Double header (possibly OS 9 format) to OS X format.
     * @param fileName the name of file to be converted
     * @param header the header to be converted
     * @throws IOException when fileName can't be accessed
     */
    public static void convertToOSX (String fileName, DmAppleDoubleHeader header) throws IOException {
	if (header.isOS9()) {
	    // The OS X layout has no filename, comment, dates or attribute entries, so those are
	    // dropped.
	    DmAppleDoubleHeader osxHeader = new DmAppleDoubleHeader(false);
	    osxHeader.setFinderInfo(header.getFinderInfo());
	    osxHeader.setExtendedFinderInfo(header.getExtendedFinderInfo());
	    // Set last so the new header's resource fork descriptor takes this fork's length.
	    osxHeader.setResourceFork(header.getResourceFork());
	    try (RandomAccessFile oFile = new RandomAccessFile (fileName, "rw")) {
		osxHeader.write(oFile);
	    }
	}
    }

}
