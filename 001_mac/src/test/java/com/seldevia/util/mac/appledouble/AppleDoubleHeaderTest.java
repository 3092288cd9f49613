/*
 * Writes AppleDouble headers in the OS 9 and OS X forms through MacTestFiles, reads them back and
 * converts each into the other form with DmAppleDoubleConverter. Each step checks that Finder info
 * and the resource fork survive, and the OS 9 header is also checked for its name and dates.
 */
package com.seldevia.util.mac.appledouble;

import static com.seldevia.util.mac.MacTestFiles.CREATED;
import static com.seldevia.util.mac.MacTestFiles.FLAGS;
import static com.seldevia.util.mac.MacTestFiles.MODIFIED;
import static com.seldevia.util.mac.MacTestFiles.appleDoubleHeader;
import static com.seldevia.util.mac.MacTestFiles.parse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppleDoubleHeaderTest
{
	/**
	 * A short resource fork, different from MacFileTest's RESOURCE, carried by every header in
	 * this test.
	 */
	static final byte[] RESOURCE = "a resource fork".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void assertFinderInfo(DmAppleDoubleHeader header)
	{
		assertEquals("TEXT", header.getFinderInfo().getOSFileTypeString());
		assertEquals("ttxt", header.getFinderInfo().getOSCreatorString());
		assertEquals((short) FLAGS, header.getFinderInfo().getFlags());
		assertArrayEquals(RESOURCE, header.getResourceFork());
	}

	@Test
	public void headersReadBackInBothFormsAndConvertIntoEachOther() throws IOException
	{
		DmAppleDoubleHeader os9 = parse(appleDoubleHeader(folder.newFile("notes_os9.adp"), true,
				"notes.txt", "TEXT", "ttxt", RESOURCE));
		assertTrue(os9.isOS9());
		assertFinderInfo(os9);
		assertEquals("notes.txt", os9.getFilename());
		assertEquals(CREATED, os9.getCreationDate().getTimeInMillis());
		assertEquals(MODIFIED, os9.getModificationDate().getTimeInMillis());
		// MacTestFiles never sets a backup date, so the parser reports none.
		assertNull(os9.getBackupDate());

		DmAppleDoubleHeader osx = parse(appleDoubleHeader(folder.newFile("._notes.txt"), false,
				"notes.txt", "TEXT", "ttxt", RESOURCE));
		assertFalse(osx.isOS9());
		assertFinderInfo(osx);

		File converted = new File(folder.getRoot(), "converted_osx");
		// The OS 9 header's content is written to a new file in OS X form; the reverse conversion
		// below starts from the OS X header.
		DmAppleDoubleConverter.convertToOSX(converted.getPath(), os9);
		assertFalse(parse(converted).isOS9());
		assertFinderInfo(parse(converted));
		File back = new File(folder.getRoot(), "converted_os9.adp");
		DmAppleDoubleConverter.convertToOS9(back.getPath(), osx);
		assertTrue(parse(back).isOS9());
		assertFinderInfo(parse(back));
	}
}
