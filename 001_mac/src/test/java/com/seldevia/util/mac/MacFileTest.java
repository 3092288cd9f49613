/*
 * Drives MacFile with files built byte by byte in MacTestFiles and with BinHex samples from the
 * test classpath. Each test checks that an input format is recognised, reports its type, creator
 * and extension, and converts to an AppleDouble pair, MacBinary III, AppleSingle or BinHex.
 * assertForks is the round-trip check most tests end in: it reopens a converted file with a fresh
 * temp path and compares format, Finder info and both forks. Damaged inputs, such as cut headers,
 * a cut AppleSingle file or a BinHex file with one changed character, must open as FORMAT_NON_MAC
 * instead of failing.
 */
package com.seldevia.util.mac;

import static com.seldevia.util.mac.MacTestFiles.CREATED;
import static com.seldevia.util.mac.MacTestFiles.FLAGS;
import static com.seldevia.util.mac.MacTestFiles.MODIFIED;
import static com.seldevia.util.mac.MacTestFiles.appleDoubleHeader;
import static com.seldevia.util.mac.MacTestFiles.appleSingle;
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
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of MacFile that run on any platform. */
public class MacFileTest
{
	/**
	 * DATA is 26 ASCII bytes, so in MacBinary it fills part of a single 128-byte block.
	 */
	static final byte[] DATA = "The data fork of the file.".getBytes();
	/**
	 * 300 bytes of i * 7 cut to a byte; index 37 gives 259, stored as 3, so the pattern wraps and
	 * covers many byte values.
	 */
	static final byte[] RESOURCE = new byte[300];
	static
	{
		for (int i = 0; i < RESOURCE.length; i++)
			RESOURCE[i] = (byte) (i * 7);
	}

	/** The forks of notes.hqx, which macutils' binhex made from them. */
	static final byte[] BINHEX_DATA = ("BinHex data fork: " + "z".repeat(40) + "\u0090 end.\n")
			.getBytes(StandardCharsets.ISO_8859_1);
	/**
	 * 155 bytes: two 0x90 bytes, then 1, 2, 3, a run of 100 'A's, and 0 to 49. They must equal the
	 * resource fork decoded from notes.hqx byte for byte. The 0x90 bytes are BinHex's run-length
	 * marker appearing as plain data, and the 'A's form a long run.
	 */
	static final byte[] BINHEX_RESOURCE = new byte[155];
	static
	{
		BINHEX_RESOURCE[0] = BINHEX_RESOURCE[1] = (byte) 0x90;
		BINHEX_RESOURCE[2] = 1;
		BINHEX_RESOURCE[3] = 2;
		BINHEX_RESOURCE[4] = 3;
		for (int i = 0; i < 100; i++)
			BINHEX_RESOURCE[5 + i] = 'A';
		for (int i = 0; i < 50; i++)
			BINHEX_RESOURCE[105 + i] = (byte) i;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Only builds a path under the temporary folder; unlike ConvertorTest it does not create the
	 * folder.
	 */
	String temp(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}

	/**
	 * The version goes into the file name, for example notes3.bin, so files made in one test don't
	 * clash; the stored Mac name stays notes.txt.
	 */
	File notesMacBinary(int version) throws IOException
	{
		return macBinary(folder.newFile("notes" + version + ".bin"), version, "notes.txt", "TEXT",
				"ttxt", DATA, RESOURCE);
	}

	/**
	 * Shared with ConvertorTest and MacOnlyTest; every header MacTestFiles builds carries FLAGS,
	 * so the flags check holds for all of them.
	 */
	static void assertFinderInfo(DmAppleDoubleHeader header, String type, String creator)
	{
		assertEquals(type, header.getFinderInfo().getOSFileTypeString());
		assertEquals(creator, header.getFinderInfo().getOSCreatorString());
		assertEquals((short) FLAGS, header.getFinderInfo().getFlags());
	}

	@Test
	public void macBinaryFilesOpenWithTheirVersionAndHeaderInfo() throws IOException
	{
		// The format code MacFile reports equals the MacBinary version number, 1 to 3.
		for (int version = 1; version <= 3; version++)
		{
			MacFile macFile = new MacFile(notesMacBinary(version), temp("temp"));
			assertEquals(version, macFile.getMacFileFormat());
			assertTrue(macFile.isMacBinaryFile());
			assertTrue(macFile.hasResourceFork());
			assertEquals("TEXT", macFile.getFileType());
			assertEquals("ttxt", macFile.getCreatorType());
			// The extension comes from the stored name notes.txt, not from the file name
			// notes1.bin.
			assertEquals("txt", macFile.getExtension());
		}
	}

	@Test
	public void textEmptyAndBinaryFilesOpenAsPlainFiles() throws IOException
	{
		byte[] binary = new byte[300];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) i;
		// Plain text, an empty file and 300 bytes counting 0 to 255 and wrapping; none of them may
		// be taken for a Mac format.
		byte[][] contents = { "Plain text.\n".getBytes(), {}, binary };
		for (int i = 0; i < contents.length; i++)
		{
			MacFile macFile = new MacFile(write(folder.newFile("plain" + i + ".pdf"), contents[i]),
					temp("temp"));
			assertEquals(MacFile.FORMAT_NON_MAC, macFile.getMacFileFormat());
			assertFalse(macFile.isMacBinaryFile());
			assertEquals("????", macFile.getFileType());
			assertEquals("????", macFile.getCreatorType());
			// With no stored Mac name, the extension comes from the file name plain0.pdf and the
			// others like it.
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

		// A header cut inside its resource fork does not parse, so the data file stands alone.
		File cut = write(folder.newFile("cut_os9.adp"), Arrays.copyOf(read(header), 500));
		assertEquals(MacFile.FORMAT_NON_MAC, new MacFile(data, cut, temp("temp")).getMacFileFormat());
	}

	@Test
	public void macBinaryConvertsToAnAppleDoublePair() throws Exception
	{
		// A name longer than the OS 9 header's 32-byte name field is cut to it.
		String longName = "Quarterly budget review for the board 2026.txt";
		File[] files = { notesMacBinary(3), macBinary(folder.newFile(longName + ".bin"), 2,
				longName, "TEXT", "ttxt", DATA, RESOURCE) };
		// The long name's first 32 characters are "Quarterly budget review for the ", ending in a
		// space that trim removes; the first file's header is expected to be named "notes3".
		String[] names = { "notes3", longName.substring(0, 32).trim() };
		for (int i = 0; i < files.length; i++)
		{
			MacFile macFile = new MacFile(files[i], temp("temp"));
			assertArrayEquals(DATA, read(macFile.getAppleDoubleDataFile()));
			DmAppleDoubleHeader header = parse(macFile.getAppleDoubleHeaderFile());
			assertTrue(header.isOS9());
			assertEquals(names[i], header.getFilename());
			assertFinderInfo(header, "TEXT", "ttxt");
			// The dates match to the millisecond because MacTestFiles builds CREATED and MODIFIED
			// from whole seconds.
			assertEquals(CREATED, header.getCreationDate().getTimeInMillis());
			assertEquals(MODIFIED, header.getModificationDate().getTimeInMillis());
			assertArrayEquals(RESOURCE, header.getResourceFork());
		}
	}

	@Test
	public void fileShorterThanAMacBinaryHeaderIsAPlainFile() throws Exception
	{
		// 11 bytes, far short of the 128-byte MacBinary header.
		byte[] bytes = { 0, 1, 2, 'b', 'i', 'n', 'a', 'r', 'y', '.', '\n' };
		MacFile macFile = new MacFile(write(folder.newFile("short.dat"), bytes), temp("temp"));
		assertEquals(MacFile.FORMAT_NON_MAC, macFile.getMacFileFormat());
		// Wrapping the short file as MacBinary III and reopening it must give its 11 bytes back as
		// the data fork, with an empty resource fork.
		assertForks(macFile.getMacBinaryFile(), MacFile.FORMAT_MACBINARY_III, "????", "????",
				bytes, new byte[0], temp("again"));
	}

	@Test
	public void plainFileConvertsToItselfAndAnUnknownHeader() throws Exception
	{
		File plain = write(folder.newFile("plain.txt"), DATA);
		MacFile macFile = new MacFile(plain, temp("temp"));
		// A plain file already serves as the data half of the pair, so MacFile hands back the
		// source file itself.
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
		// The OS X form holds exactly two entry descriptors, yet the Finder info and resource fork
		// below must still read back.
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
		// Each reopen gets its own temp folder name, so files written by one check stay apart from
		// the next.
		assertMacBinaryIII(pairBinary, "PDF ", "CARO", RESOURCE, "again1");
		// The cast selects the constructor that takes a header File; with a null header the data
		// file stands alone, with unknown type and no resource fork.
		File dataOnlyBinary = new MacFile(data, (File) null, temp("temp")).getMacBinaryFile();
		assertMacBinaryIII(dataOnlyBinary, "????", "????", new byte[0], "again3");

		File plain = write(folder.newFile("plain.txt"), DATA);
		File plainBinary = new MacFile(plain, temp("temp")).getMacBinaryFile();
		assertMacBinaryIII(plainBinary, "????", "????", new byte[0], "again2");
	}

	void assertMacBinaryIII(File file, String type, String creator, byte[] resource,
			String temp) throws Exception
	{
		assertForks(file, MacFile.FORMAT_MACBINARY_III, type, creator, DATA, resource, temp(temp));
	}

	/** Opens the file with the temp path and checks its format, type, creator and forks. */
	static MacFile assertForks(File file, int format, String type, String creator, byte[] data,
			byte[] resource, String tempPath) throws Exception
	{
		// Opening a new MacFile means nothing held by the converting instance can make the check
		// pass.
		MacFile again = new MacFile(file, tempPath);
		assertEquals(format, again.getMacFileFormat());
		assertEquals(type, again.getFileType());
		assertEquals(creator, again.getCreatorType());
		assertArrayEquals(data, read(again.getAppleDoubleDataFile()));
		assertArrayEquals(resource, parse(again.getAppleDoubleHeaderFile()).getResourceFork());
		return again;
	}

	@Test
	public void appleSingleFileOpensAndConverts() throws Exception
	{
		// The ids 1, 3, 9, 8, 2 put the data fork first and the resource fork last.
		File file = appleSingle(folder.newFile("notes.as"), "notes.txt", "TEXT", "ttxt", DATA,
				RESOURCE, 1, 3, 9, 8, 2);
		MacFile macFile = assertForks(file, MacFile.FORMAT_APPLESINGLE, "TEXT", "ttxt", DATA,
				RESOURCE, temp("temp"));
		assertEquals("txt", macFile.getExtension());
		DmAppleDoubleHeader header = parse(macFile.getAppleDoubleHeaderFile());
		assertFinderInfo(header, "TEXT", "ttxt");
		assertEquals(CREATED, header.getCreationDate().getTimeInMillis());
		assertEquals(MODIFIED, header.getModificationDate().getTimeInMillis());
		assertMacBinaryIII(macFile.getMacBinaryFile(), "TEXT", "ttxt", RESOURCE, "again");

		byte[] bytes = read(file);
		// Dropping 10 bytes shortens the last entry, the resource fork, so its stated length runs
		// past the end of the file.
		File cut = write(folder.newFile("cut.as"), Arrays.copyOf(bytes, bytes.length - 10));
		assertEquals(MacFile.FORMAT_NON_MAC, new MacFile(cut, temp("temp")).getMacFileFormat());

		// Entries may come in any order.
		File reordered = appleSingle(folder.newFile("reordered.as"), "notes.txt", "TEXT", "ttxt",
				DATA, RESOURCE, 2, 3, 9, 8, 1);
		macFile = assertForks(reordered, MacFile.FORMAT_APPLESINGLE, "TEXT", "ttxt", DATA,
				RESOURCE, temp("again2"));
		// The data file takes its name from the AppleSingle real-name entry, not from
		// reordered.as.
		assertEquals("notes.txt", macFile.getAppleDoubleDataFile().getName());
		assertFinderInfo(parse(macFile.getAppleDoubleHeaderFile()), "TEXT", "ttxt");
	}

	/** A copy of the test resource, made by macutils' binhex. */
	File binHexFile(String resource, String name) throws IOException
	{
		// The copy may get a different name from the resource, as changed.hqx does, so one sample
		// can be altered without touching the original.
		File file = folder.newFile(name);
		try (InputStream in = getClass().getResourceAsStream("/" + resource))
		{
			Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// The header's modification date is checked against MODIFIED, so the copy is given that
		// time.
		file.setLastModified(MODIFIED);
		return file;
	}

	@Test
	public void binHexFileOpensAndConverts() throws Exception
	{
		MacFile macFile = assertForks(binHexFile("notes.hqx", "notes.hqx"), MacFile.FORMAT_BINHEX, "TEXT",
				"ttxt", BINHEX_DATA, BINHEX_RESOURCE, temp("temp"));
		assertEquals("txt", macFile.getExtension());
		DmAppleDoubleHeader header = parse(macFile.getAppleDoubleHeaderFile());
		assertFinderInfo(header, "TEXT", "ttxt");
		assertEquals(MODIFIED, header.getModificationDate().getTimeInMillis());
		assertForks(macFile.getMacBinaryFile(), MacFile.FORMAT_MACBINARY_III, "TEXT", "ttxt",
				BINHEX_DATA, BINHEX_RESOURCE, temp("again"));
	}

	@Test
	public void binHexNamesAreMacOsRomanAndMayHoldASlash() throws Exception
	{
		File resume = binHexFile("resume.hqx", "resume.hqx");
		MacFile macFile = new MacFile(resume, temp("temp"));
		File data = macFile.getAppleDoubleDataFile();
		// The accented letters are decoded from Mac OS Roman bytes in the BinHex header.
		assertEquals("R\u00e9sum\u00e9 caf\u00e9.txt", data.getName());
		// Written from the pair, the first 24 bytes (name, version, type, creator) are macutils'.
		File written = new MacFile(data, macFile.getAppleDoubleHeaderFile(), temp("again"))
				.getFormatedMacFile(MacFile.FORMAT_BINHEX, true).getDataFile();
		assertEquals(bodyStart(resume), bodyStart(written));

		// The data file shows a '/' as ':'; the header keeps the stored name.
		macFile = new MacFile(binHexFile("q1q2.hqx", "q1q2.hqx"), temp("temp"));
		assertEquals(MacFile.FORMAT_BINHEX, macFile.getMacFileFormat());
		assertArrayEquals("Q1 and Q2.\n".getBytes(), read(macFile.getAppleDoubleDataFile()));
		assertEquals("Q1:Q2 notes.txt", macFile.getAppleDoubleDataFile().getName());
		assertEquals("Q1/Q2 notes.txt", parse(macFile.getAppleDoubleHeaderFile()).getFilename());
	}

	/** The first 32 characters of a BinHex body, which hold its first 24 bytes. */
	static String bodyStart(File binHex) throws IOException
	{
		// ISO-8859-1 maps each byte to one char, so string indexes are byte offsets.
		String text = new String(read(binHex), StandardCharsets.ISO_8859_1);
		// Each BinHex character carries 6 bits, so 32 characters hold 192 bits, which is 24 bytes;
		// the body starts after the first ':'.
		return text.substring(text.indexOf(':') + 1, text.indexOf(':') + 33);
	}

	@Test
	public void binHexFileWithAChangedCharacterFailsItsCrc() throws Exception
	{
		File file = binHexFile("notes.hqx", "changed.hqx");
		String text = new String(read(file), StandardCharsets.ISO_8859_1);
		// Ten places past the first line break after the body's ':' is the tenth character of the
		// body's second line.
		int at = text.indexOf('\n', text.indexOf(':')) + 10;
		// Whichever of 'A' and 'B' differs from the current character is chosen, so the file
		// always changes.
		char changed = text.charAt(at) == 'A' ? 'B' : 'A';
		write(file, (text.substring(0, at) + changed + text.substring(at + 1)).getBytes(
				StandardCharsets.ISO_8859_1));
		// The changed character breaks the BinHex CRC, and MacFile then treats the file as
		// non-Mac.
		assertEquals(MacFile.FORMAT_NON_MAC, new MacFile(file, temp("temp")).getMacFileFormat());
	}

	@Test
	public void macBinaryConvertsToAppleSingleAndBinHex() throws Exception
	{
		// The BinHex forks, with their 0x90 bytes and long runs, also pass through the AppleSingle
		// and BinHex encoders.
		File binary = macBinary(folder.newFile("notes.bin"), 3, "notes.txt", "TEXT", "ttxt",
				BINHEX_DATA, BINHEX_RESOURCE);
		MacFile macFile = new MacFile(binary, temp("temp"));
		File appleSingle = macFile.getFormatedMacFile(MacFile.FORMAT_APPLESINGLE, true).getDataFile();
		assertForks(appleSingle, MacFile.FORMAT_APPLESINGLE, "TEXT", "ttxt", BINHEX_DATA,
				BINHEX_RESOURCE, temp("again1"));
		File binHex = macFile.getFormatedMacFile(MacFile.FORMAT_BINHEX, true).getDataFile();
		assertForks(binHex, MacFile.FORMAT_BINHEX, "TEXT", "ttxt", BINHEX_DATA, BINHEX_RESOURCE,
				temp("again2"));
	}

	@Test
	public void removeAllResourcesDeletesTheConvertedFiles() throws Exception
	{
		File source = notesMacBinary(2);
		MacFile macFile = new MacFile(source, temp("temp"));
		// The OS X form header is requested here so that it, too, is among the made files that
		// must be deleted.
		File[] made = { macFile.getAppleDoubleDataFile(),
				macFile.getAppleDoubleHeaderFile(MacFile.TARGET_MAC_OS_X), macFile.getMacBinaryFile() };
		for (File file : made)
			assertTrue(file.exists());
		macFile.removeAllResources();
		for (File file : made)
			assertFalse(file.getPath(), file.exists());
		// Only made files go; the MacBinary source remains.
		assertTrue(source.exists());
	}

	@Test
	public void removeAllResourcesKeepsTheSourceFiles() throws Exception
	{
		// One source per format: MacBinary III, plain, AppleSingle, BinHex, and an AppleDouble
		// pair whose header is the second element.
		File[][] sources = { { notesMacBinary(3) }, { write(folder.newFile("plain.txt"), DATA) },
				{ appleSingle(folder.newFile("notes.as"), "notes.txt", "TEXT", "ttxt", DATA,
						RESOURCE, 1, 3, 9, 8, 2) }, { binHexFile("notes.hqx", "notes.hqx") },
				{ write(folder.newFile("report.pdf"), DATA), appleDoubleHeader(
						folder.newFile("report_os9.adp"), true, "report.pdf", "PDF ", "CARO", RESOURCE) } };
		for (File[] files : sources)
		{
			// The last element is the header for the pair and the only file otherwise; its bytes
			// are saved to show removal leaves it unchanged.
			byte[] bytes = read(files[files.length - 1]);
			MacFile macFile = files.length == 1 ? new MacFile(files[0], temp("temp"))
					: new MacFile(files[0], files[1], temp("temp"));
			// Both conversions run first so removeAllResources has made files to delete.
			macFile.getAppleDoubleHeaderFile();
			macFile.getMacBinaryFile();
			macFile.removeAllResources();
			// For the plain file getAppleDoubleDataFile returns the source itself, so removal must
			// still leave it in place.
			assertTrue(files[0].getPath(), files[0].exists());
			assertArrayEquals(files[files.length - 1].getPath(), bytes, read(files[files.length - 1]));
		}
	}
}
