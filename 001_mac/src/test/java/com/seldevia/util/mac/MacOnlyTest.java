/*
 * Exercises the MacFile paths that read and write real forks and Finder info. os.name is set to
 * "Mac OS X" before each test and restored after it. A MacOSXForker from the glguerin library both
 * builds native input files and checks native output: nativeFile writes the data fork, resource
 * fork and Finder info through the forker, and assertNative reads them back and compares them with
 * DATA, RESOURCE and FLAGS. The tests cover getMacFile on converted inputs, opening a native file
 * as FORMAT_SIMPLE_MAC, deleting made files while keeping the native source, SimpleMac's failures
 * and NativeMac's refusal on another system.
 */
package com.seldevia.util.mac;

import static com.seldevia.util.mac.MacFileTest.DATA;
import static com.seldevia.util.mac.MacFileTest.RESOURCE;
import static com.seldevia.util.mac.MacTestFiles.FLAGS;
import static com.seldevia.util.mac.MacTestFiles.appleDoubleHeader;
import static com.seldevia.util.mac.MacTestFiles.macBinary;
import static com.seldevia.util.mac.MacTestFiles.parse;
import static com.seldevia.util.mac.MacTestFiles.read;
import static com.seldevia.util.mac.MacTestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmFinderInfo;
import com.seldevia.util.mac.convertors.SimpleMac;

import glguerin.io.BasicFileInfo;
import glguerin.io.FileForker;
import glguerin.io.FileInfo;
import glguerin.io.Pathname;
import glguerin.io.imp.mac.macosx.MacOSXForker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that need a Mac, run with os.name "Mac OS X" on the Mac OS X forker stand-in. */
public class MacOnlyTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds the real value so restoreOsName can put it back even after a test changes os.name
	 * itself, as nativeMacPutsTheHeaderOntoTheDataFile does.
	 */
	String osName;

	@Before
	public void onMac()
	{
		osName = System.getProperty("os.name");
		System.setProperty("os.name", "Mac OS X");
	}

	@After
	public void restoreOsName()
	{
		System.setProperty("os.name", osName);
	}

	String temp(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}

	/**
	 * Each call makes a new forker aimed at the file's path through a Pathname replica.
	 */
	static FileForker forker(File file)
	{
		FileForker forker = new MacOSXForker();
		Pathname pathname = new Pathname();
		pathname.setFilePath(file);
		forker.setPathReplica(pathname);
		return forker;
	}

	/** Checks both forks, type, creator and Finder flags through the forker. */
	static void assertNative(File file, String type, String creator) throws IOException
	{
		FileForker forker = forker(file);
		FileInfo info = forker.getFileInfo(false);
		// Type and creator are compared as the numbers getMacRoman makes from the four-character
		// codes.
		assertEquals(DmFinderInfo.getMacRoman(type), info.getFileType());
		assertEquals(DmFinderInfo.getMacRoman(creator), info.getFileCreator());
		assertEquals(FLAGS, info.getFinderFlags());
		assertArrayEquals(DATA, forker.makeForkInputStream(false).readAllBytes());
		assertArrayEquals(RESOURCE, forker.makeForkInputStream(true).readAllBytes());
	}

	File nativeFile(String name, String type, String creator) throws IOException
	{
		File file = write(folder.newFile(name), DATA);
		FileForker forker = forker(file);
		// Passing true opens the resource fork, as the read-back with true in assertNative shows;
		// the data fork was written as an ordinary file just above.
		try (OutputStream out = forker.makeForkOutputStream(true, false))
		{
			out.write(RESOURCE);
		}
		BasicFileInfo info = new BasicFileInfo(false, name);
		info.setFileType(DmFinderInfo.getMacRoman(type));
		// A null creator stores 0, which MacFile is expected to report as "????".
		info.setFileCreator(creator == null ? 0 : DmFinderInfo.getMacRoman(creator));
		info.setFinderFlags(FLAGS);
		// Writes the file's own modification time back with the new info.
		info.setTimeModified(file.lastModified());
		forker.setFileInfo(info);
		return file;
	}

	@Test
	public void getMacFileOfMacBinaryAndAppleDoublePairCarriesForksAndFinderInfo()
			throws Exception
	{
		File binary = macBinary(folder.newFile("notes.bin"), 3, "notes.txt", "TEXT", "ttxt", DATA,
				RESOURCE);
		// getMacFile turns a converted MacBinary file into a native file whose forks and Finder
		// info must match the source.
		assertNative(new MacFile(binary, temp("temp1")).getMacFile(), "TEXT", "ttxt");

		File data = write(folder.newFile("report.pdf"), DATA);
		File header = appleDoubleHeader(folder.newFile("report_os9.adp"), true, "report.pdf",
				"PDF ", "CARO", RESOURCE);
		assertNative(new MacFile(data, header, temp("temp2")).getMacFile(), "PDF ", "CARO");
	}

	@Test
	public void nativeFileOpensAndConverts() throws Exception
	{
		MacFile macFile = new MacFile(nativeFile("photo.jpg", "JPEG", "8BIM"), temp("temp"));
		assertEquals(MacFile.FORMAT_SIMPLE_MAC, macFile.getMacFileFormat());
		assertEquals("JPEG", macFile.getFileType());
		assertEquals("8BIM", macFile.getCreatorType());
		assertEquals("jpg", macFile.getExtension());

		DmAppleDoubleHeader header = parse(macFile.getAppleDoubleHeaderFile());
		MacFileTest.assertFinderInfo(header, "JPEG", "8BIM");
		assertArrayEquals(RESOURCE, header.getResourceFork());

		MacFileTest.assertForks(macFile.getMacBinaryFile(), MacFile.FORMAT_MACBINARY_III, "JPEG",
				"8BIM", DATA, RESOURCE, temp("again"));

		// A file with no extension and only a type set shows that a missing creator reads as
		// "????".
		MacFile typeOnly = new MacFile(nativeFile("untitled", "TEXT", null), temp("temp"));
		assertEquals("TEXT", typeOnly.getFileType());
		assertEquals("????", typeOnly.getCreatorType());
	}

	@Test
	public void removeAllResourcesKeepsTheNativeFileAndDeletesTheMadeOne() throws Exception
	{
		File source = nativeFile("photo.jpg", "JPEG", "8BIM");
		MacFile macFile = new MacFile(source, temp("temp"));
		File header = macFile.getAppleDoubleHeaderFile();
		// Removal deletes the header MacFile made but leaves the native source with both forks and
		// its Finder info.
		macFile.removeAllResources();
		assertFalse(header.exists());
		assertNative(source, "JPEG", "8BIM");

		File binary = macBinary(folder.newFile("notes.bin"), 3, "notes.txt", "TEXT", "ttxt", DATA,
				RESOURCE);
		macFile = new MacFile(binary, temp("temp"));
		// Here the native file is MacFile's own product made from the MacBinary input, so removal
		// deletes it.
		File made = macFile.getMacFile();
		macFile.removeAllResources();
		assertFalse(made.exists());
	}

	@Test
	public void simpleMacReportsWhatItCannotReadOrWrite() throws Exception
	{
		File data = write(folder.newFile("report.pdf"), DATA);
		File cut = write(folder.newFile("cut_os9.adp"), Arrays.copyOf(read(appleDoubleHeader(
				folder.newFile("report_os9.adp"), true, "report.pdf", "PDF ", "CARO", RESOURCE)), 500));
		SimpleMac simpleMac = new SimpleMac();
		simpleMac.setTempStorePath(temp("temp"));
		try
		{
			simpleMac.convertFromAppleDouble(new DoubleFilePair(data, cut));
			fail("converted a broken header");
		}
		catch (MacFileFormatException expected)
		{
		}

		// A folder where the header goes keeps it from being written.
		simpleMac.initialize(nativeFile("photo.jpg", "JPEG", "8BIM"), temp("temp"));
		// The directory takes the ._photo.jpg name the header would get in the temp folder, and
		// convertToAppleDouble then returns null instead of throwing.
		new File(temp("temp"), "._photo.jpg").mkdirs();
		assertNull(simpleMac.convertToAppleDouble(true));
	}

	@Test
	public void nativeMacPutsTheHeaderOntoTheDataFile() throws Exception
	{
		File data = write(folder.newFile("report.pdf"), DATA);
		File header = appleDoubleHeader(folder.newFile("report_os9.adp"), true, "report.pdf",
				"PDF ", "CARO", RESOURCE);
		// NativeMac writes the header's resource fork and Finder info onto the data file itself
		// and returns that same file.
		assertEquals(data, new NativeMac().convertFromAppleDoublePair(data, header));
		assertNative(data, "PDF ", "CARO");

		// Once os.name no longer says Mac OS X, the same call must throw; @After restores the real
		// name.
		System.setProperty("os.name", "Linux");
		try
		{
			new NativeMac().convertFromAppleDoublePair(data, header);
			fail("converted off a Mac");
		}
		catch (MacFileFormatException expected)
		{
		}
	}
}
