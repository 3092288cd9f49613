package com.seldevia.util.mac;

import static com.seldevia.util.mac.MacTestFiles.CREATED;
import static com.seldevia.util.mac.MacTestFiles.FLAGS;
import static com.seldevia.util.mac.MacTestFiles.MODIFIED;
import static com.seldevia.util.mac.MacTestFiles.appleDoubleHeader;
import static com.seldevia.util.mac.MacTestFiles.macBinary;
import static com.seldevia.util.mac.MacTestFiles.parse;
import static com.seldevia.util.mac.MacTestFiles.read;
import static com.seldevia.util.mac.MacTestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of MacFile that run on any platform. */
public class MacFileTest
{
	static final byte[] DATA = "The data fork of the file.".getBytes();
	static final byte[] RESOURCE = new byte[300];
	static
	{
		for (int i = 0; i < RESOURCE.length; i++)
			RESOURCE[i] = (byte) (i * 7);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String temp(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}

	File notesMacBinary(int version) throws IOException
	{
		return macBinary(folder.newFile("notes" + version + ".bin"), version, "notes.txt", "TEXT",
				"ttxt", DATA, RESOURCE);
	}

	static void assertFinderInfo(DmAppleDoubleHeader header, String type, String creator)
	{
		assertEquals(type, header.getFinderInfo().getOSFileTypeString());
		assertEquals(creator, header.getFinderInfo().getOSCreatorString());
		assertEquals((short) FLAGS, header.getFinderInfo().getFlags());
	}

	@Test
	public void macBinaryFilesOpenWithTheirVersionAndHeaderInfo() throws IOException
	{
		for (int version = 1; version <= 3; version++)
		{
			MacFile macFile = new MacFile(notesMacBinary(version), temp("temp"));
			assertEquals(version, macFile.getMacFileFormat());
			assertTrue(macFile.isMacBinaryFile());
			assertTrue(macFile.hasResourceFork());
			assertEquals("TEXT", macFile.getFileType());
			assertEquals("ttxt", macFile.getCreatorType());
			assertEquals("txt", macFile.getExtension());
		}
	}

	@Test
	public void textEmptyAndBinaryFilesOpenAsPlainFiles() throws IOException
	{
		byte[] binary = new byte[300];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) i;
		byte[][] contents = { "Plain text.\n".getBytes(), {}, binary };
		for (int i = 0; i < contents.length; i++)
		{
			MacFile macFile = new MacFile(write(folder.newFile("plain" + i + ".pdf"), contents[i]),
					temp("temp"));
			assertEquals(MacFile.FORMAT_NON_MAC, macFile.getMacFileFormat());
			assertFalse(macFile.isMacBinaryFile());
			assertEquals("????", macFile.getFileType());
			assertEquals("????", macFile.getCreatorType());
			assertEquals("pdf", macFile.getExtension());
		}
	}

	@Test
	public void appleDoublePairOpensWithTheHeaderInfo() throws IOException
	{
		File data = write(folder.newFile("report.pdf"), DATA);
		File header = appleDoubleHeader(folder.newFile("report_os9.adp"), true, "report.pdf",
				"PDF ", "CARO", RESOURCE);
		MacFile macFile = new MacFile(data, header, temp("temp"));
		assertEquals(MacFile.FORMAT_APPLEDOUBLE, macFile.getMacFileFormat());
		assertEquals("PDF ", macFile.getFileType());
		assertEquals("CARO", macFile.getCreatorType());
		assertEquals("pdf", macFile.getExtension());
	}

	@Test
	public void macBinaryConvertsToAnAppleDoublePair() throws Exception
	{
		MacFile macFile = new MacFile(notesMacBinary(3), temp("temp"));
		assertArrayEquals(DATA, read(macFile.getAppleDoubleDataFile()));
		DmAppleDoubleHeader header = parse(macFile.getAppleDoubleHeaderFile());
		assertTrue(header.isOS9());
		assertFinderInfo(header, "TEXT", "ttxt");
		assertEquals(CREATED, header.getCreationDate().getTimeInMillis());
		assertEquals(MODIFIED, header.getModificationDate().getTimeInMillis());
		assertArrayEquals(RESOURCE, header.getResourceFork());
	}

	@Test
	public void plainFileConvertsToItselfAndAnUnknownHeader() throws Exception
	{
		File plain = write(folder.newFile("plain.txt"), DATA);
		MacFile macFile = new MacFile(plain, temp("temp"));
		assertEquals(plain, macFile.getAppleDoubleDataFile());
		DmAppleDoubleHeader header = parse(macFile.getAppleDoubleHeaderFile());
		assertEquals("????", header.getFinderInfo().getOSFileTypeString());
		assertEquals("????", header.getFinderInfo().getOSCreatorString());
		assertEquals(0, header.getResourceFork().length);
	}

	@Test
	public void headerTurnsIntoOsXFormAndBackIntoOs9Form() throws Exception
	{
		MacFile macFile = new MacFile(notesMacBinary(3), temp("temp"));
		DmAppleDoubleHeader osx = parse(macFile.getAppleDoubleHeaderFile(MacFile.TARGET_MAC_OS_X));
		assertFalse(osx.isOS9());
		assertEquals(2, osx.getHeaderData().getDescriptors().length);
		assertFinderInfo(osx, "TEXT", "ttxt");
		assertArrayEquals(RESOURCE, osx.getResourceFork());
		DmAppleDoubleHeader os9 = parse(macFile.getAppleDoubleHeaderFile(MacFile.TARGET_MAC_OS_9));
		assertTrue(os9.isOS9());
		assertFinderInfo(os9, "TEXT", "ttxt");
		assertArrayEquals(RESOURCE, os9.getResourceFork());
	}

	@Test
	public void appleDoublePairAndPlainFileConvertToMacBinaryIII() throws Exception
	{
		File data = write(folder.newFile("report.pdf"), DATA);
		File header = appleDoubleHeader(folder.newFile("report_os9.adp"), true, "report.pdf",
				"PDF ", "CARO", RESOURCE);
		File pairBinary = new MacFile(data, header, temp("temp")).getMacBinaryFile();
		assertMacBinaryIII(pairBinary, "PDF ", "CARO", RESOURCE, "again1");

		File plain = write(folder.newFile("plain.txt"), DATA);
		File plainBinary = new MacFile(plain, temp("temp")).getMacBinaryFile();
		assertMacBinaryIII(plainBinary, "????", "????", new byte[0], "again2");
	}

	void assertMacBinaryIII(File file, String type, String creator, byte[] resource,
			String temp) throws Exception
	{
		MacFile again = new MacFile(file, temp(temp));
		assertEquals(MacFile.FORMAT_MACBINARY_III, again.getMacFileFormat());
		assertEquals(type, again.getFileType());
		assertEquals(creator, again.getCreatorType());
		assertArrayEquals(DATA, read(again.getAppleDoubleDataFile()));
		assertArrayEquals(resource, parse(again.getAppleDoubleHeaderFile()).getResourceFork());
	}

	@Test
	public void removeAllResourcesDeletesTheConvertedFiles() throws Exception
	{
		File source = notesMacBinary(2);
		MacFile macFile = new MacFile(source, temp("temp"));
		File[] made = { macFile.getAppleDoubleDataFile(),
				macFile.getAppleDoubleHeaderFile(MacFile.TARGET_MAC_OS_X), macFile.getMacBinaryFile() };
		for (File file : made)
			assertTrue(file.exists());
		macFile.removeAllResources();
		for (File file : made)
			assertFalse(file.getPath(), file.exists());
		assertTrue(source.exists());
	}
}
