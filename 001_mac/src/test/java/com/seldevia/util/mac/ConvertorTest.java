/*
 * Runs the AppleDouble, MacBinary and NonMac convertors directly, without MacFile, and reuses each
 * instance for a second conversion to show that state from the first run does not carry into the
 * second. Each test builds its inputs in a JUnit temporary folder. pair() writes a data file and
 * an OS 9 AppleDouble header for it, and temp() gives the convertors a shared "temp" folder for
 * what they write.
 */
package com.seldevia.util.mac;

import static com.seldevia.util.mac.MacFileTest.DATA;
import static com.seldevia.util.mac.MacFileTest.RESOURCE;
import static com.seldevia.util.mac.MacFileTest.assertFinderInfo;
import static com.seldevia.util.mac.MacTestFiles.appleDoubleHeader;
import static com.seldevia.util.mac.MacTestFiles.parse;
import static com.seldevia.util.mac.MacTestFiles.read;
import static com.seldevia.util.mac.MacTestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.util.mac.convertors.AppleDouble;
import com.seldevia.util.mac.convertors.MacBinary;
import com.seldevia.util.mac.convertors.NonMac;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The convertors used on their own, once and again. */
public class ConvertorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File data;
	File header;

	/**
	 * Creates the "temp" folder if needed; mkdir just returns false on later calls, so every call
	 * yields the same path.
	 */
	String temp()
	{
		File temp = new File(folder.getRoot(), "temp");
		temp.mkdir();
		return temp.getPath();
	}

	/**
	 * Fills both fields; the header names report.pdf and carries the 300-byte RESOURCE, so a
	 * convertor given this pair sees a resource fork.
	 */
	void pair() throws Exception
	{
		data = write(folder.newFile("report.pdf"), DATA);
		header = appleDoubleHeader(folder.newFile("report_os9.adp"), true, "report.pdf", "PDF ",
				"CARO", RESOURCE);
	}

	@Test
	public void appleDoubleReusedForAPairWithoutHeaderWritesAnEmptyOne() throws Exception
	{
		pair();
		AppleDouble appleDouble = new AppleDouble();
		appleDouble.setTempStorePath(temp());
		appleDouble.convertFromAppleDouble(new DoubleFilePair(data, header));
		assertTrue(appleDouble.hasResourceFork());
		File plain = write(folder.newFile("plain.txt"), DATA);
		// A null header file means a data file with no header, and hasResourceFork must drop back
		// to false after the earlier pair.
		appleDouble.convertFromAppleDouble(new DoubleFilePair(plain, null));
		assertFalse(appleDouble.hasResourceFork());
		// With no header to copy, the written header gets the unknown type "????".
		File empty = appleDouble.convertToAppleDouble(true).getResourceFile();
		assertEquals("????", parse(empty).getFinderInfo().getOSFileTypeString());
		// clearResources deletes the header the convertor wrote, while the caller's input files
		// must stay.
		appleDouble.clearResources();
		assertFalse(empty.exists());
		assertTrue(data.exists() && header.exists() && plain.exists());
	}

	@Test
	public void macBinaryMadeFromAPairSplitsAgainAndReportsABrokenHeader() throws Exception
	{
		pair();
		MacBinary macBinary = new MacBinary();
		macBinary.setTempStorePath(temp());
		macBinary.convertFromAppleDouble(new DoubleFilePair(data, header));
		DoubleFilePair split = macBinary.convertToAppleDouble(true);
		assertArrayEquals(DATA, read(split.getDataFile()));
		assertFinderInfo(parse(split.getResourceFile()), "PDF ", "CARO");
		assertArrayEquals(RESOURCE, parse(split.getResourceFile()).getResourceFork());

		// Cutting at 500 bytes ends inside the header's resource fork, so reading the pair must
		// throw MacFileFormatException.
		File cut = write(folder.newFile("cut_os9.adp"), Arrays.copyOf(read(header), 500));
		try
		{
			macBinary.convertFromAppleDouble(new DoubleFilePair(data, cut));
			fail("converted a broken header");
		}
		catch (MacFileFormatException expected)
		{
		}
	}

	@Test
	public void nonMacInitializedAgainWritesANewHeader() throws Exception
	{
		NonMac nonMac = new NonMac();
		nonMac.initialize(write(folder.newFile("a.txt"), DATA), temp());
		nonMac.convertToAppleDouble(true);
		nonMac.clearResources();
		// A second initialize after clearResources must put the new file's name in the header, not
		// the one from a.txt.
		nonMac.initialize(write(folder.newFile("b.txt"), DATA), temp());
		File header = nonMac.convertToAppleDouble(true).getResourceFile();
		assertTrue(header.exists());
		assertEquals("b.txt", parse(header).getFilename());
	}
}
