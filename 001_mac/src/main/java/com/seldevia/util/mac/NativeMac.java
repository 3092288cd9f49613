package com.seldevia.util.mac;

import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;
import com.seldevia.util.mac.appledouble.DmFinderInfo;

import glguerin.io.BasicFileInfo;
import glguerin.io.FileForker;
import glguerin.io.FileHelper;
import glguerin.io.Pathname;
import glguerin.util.MacPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * NativeMac generates the mac file from the given file datafile and resourcefile. Chief
 * among operations is that of resource addition.
 */
public class NativeMac
{
	protected static final boolean ALWAYS_CREATE_OS9_HEADER = true;

	protected static final boolean ALWAYS_CREATE_OSX_HEADER = false;

	protected static final boolean CREATE_DATAFORK = false;

	/**
	 * point to the new created forked mac file, in case the converted mac file is made available.
	 */
	File m_macFile;

	/**
	 * indicates if platform is capable of mac file operations
	 */
	private boolean onMac;

	private FileForker m_myForker;

	private Pathname m_myPathname;

	/**
	 * Contructs a NativeMac Object that is used in creating a Native Mac file. The forker is only
	 * set up when running on a Mac.
	 */
	public NativeMac()
	{
		this.m_macFile = null;
		// A name containing "mac" but no "x" selects the classic forker. Any other Mac name, such
		// as one containing "os x", takes the OS X branch.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.indexOf("mac") != -1)
		{
			if (osName.indexOf("x") == -1)
			{
				FileForker.SetFactory("glguerin.io.imp.mac.jd2.ResolvingNineForker");
			}
			else
			{
				// An error while reading the JDirect version counts as 0. Only a version above 0
				// tries the JDirect-based forker first.
				int versNum = 0;
				try
				{
					versNum = MacPlatform.getJDirectVersion();
				}
				catch (Throwable ignore)
				{
					versNum = 0;
				}
				if (versNum > 0)
				{
					try
					{
						FileForker.SetFactoryClass(Class
								.forName("glguerin.io.imp.mac.ten.ResolvingTenForker"));
						// MakeOne here only proves that the factory works. A throw moves on to the
						// next forker.
						FileForker.MakeOne();
					}
					catch (Throwable ignore)
					{
						tryOtherOSXForkers();
					}
				}
				else
				{
					tryOtherOSXForkers();
				}
			}

			// Not reached on other platforms, so there m_myForker and m_myPathname stay null and
			// onMac stays false.
			m_myForker = FileForker.MakeOne();
			m_myPathname = new Pathname();
			m_myForker.setPathReplica(m_myPathname);
			onMac = true;
		}

	}

	/**
	 * converts the given file pair to mac format file.
	 * 
	 * @param dataFile
	 *            <code>File</code> point to data file whose datafile.
	 * @param resourceFile
	 *            <code>File</code> appledpudle header file.
	 * @return the converted mac file
	 * @throws MacFileFormatException
	 */
	public File convertFromAppleDoublePair(File dataFile, File resourceFile)
			throws MacFileFormatException
	{
		// Off a Mac the forker was never set up, so every conversion is refused before it is
		// touched.
		if (!onMac)
		{
			throw new MacFileFormatException("Not on Mac");
		}
		convertFromAppleDouble(dataFile, resourceFile);
		return m_macFile;
	}

	/**
	 * converts double file to single file for mac for use at Macintosh
	 * 
	 * @param dataFile
	 * @param resourceFile
	 */
	protected void convertFromAppleDouble(File dataFile, File resourceFile)
			throws MacFileFormatException
	{
		DmAppleDoubleHeader parsedHeader;
		DmAppleDoubleHeaderParser headerParser = new DmAppleDoubleHeaderParser();

		try
		{
			parsedHeader = headerParser.parse(resourceFile.getAbsolutePath());
			String creator = "";
			String os9Unknown = MacFile.UNK_MAC_TYPE;
			// A missing creator or type, or "????" compared ignoring case, becomes an empty
			// string.
			try
			{
				creator = parsedHeader.getFinderInfo().getOSCreatorString();
				if (creator == null || creator.equalsIgnoreCase(os9Unknown))
					creator = "";
			}
			catch (Exception ignoreCreator)
			{
				creator = "";
			}

			String fileType = "";
			try
			{
				fileType = parsedHeader.getFinderInfo().getOSFileTypeString();
				if (fileType == null || fileType.equalsIgnoreCase(os9Unknown))
					fileType = "";

			}
			catch (Exception ignore)
			{
				fileType = "";
			}

			boolean valueOK = MacUtilHelper.readableStringValue(creator)
					&& MacUtilHelper.readableStringValue(fileType);
			if (!valueOK)
			{
				creator = MacUtilHelper.fixMacCreatorOrType(creator);
				fileType = MacUtilHelper.fixMacCreatorOrType(fileType);
				valueOK = MacUtilHelper.readableStringValue(creator)
						&& MacUtilHelper.readableStringValue(fileType);
				if (!valueOK)
				{
					throw new MacFileFormatException("Resource File is Corrupt.");
				}
				parsedHeader.getFinderInfo().setCreator(creator);
				parsedHeader.getFinderInfo().setFileType(fileType);
			}

			// build the finder info for the forked file, unknown values fall back to "????"
			int typecode = DmFinderInfo.getMacRoman(os9Unknown);
			int creatorcode = typecode;
			try
			{
				typecode = parsedHeader.getFinderInfo().getFileType();
			}
			catch (Exception ignore)
			{
			}
			try
			{
				creatorcode = parsedHeader.getFinderInfo().getCreator();
			}
			catch (Exception ignore)
			{
			}

			BasicFileInfo macFileInfo = new BasicFileInfo(false, "");
			macFileInfo.setFileType(typecode);
			macFileInfo.setFileCreator(creatorcode);
			short flags = 0;
			try
			{
				// Only the low 14 bits of the header flags are copied, and the top two bits are
				// cleared.
				flags = (short) (parsedHeader.getFinderInfo().getFlags() & 0x3fff);// $3fff
			}
			catch (Exception ignore)
			{
			}
			macFileInfo.setFinderFlags(flags);
			// Missing creation or modification dates fall back to the current time.
			long timeCreated = System.currentTimeMillis();
			try
			{
				timeCreated = parsedHeader.getCreationDate().getTime().getTime();
			}
			catch (Exception ignore)
			{
			}
			macFileInfo.setTimeCreated(timeCreated);
			long modDate = System.currentTimeMillis();
			try
			{
				modDate = parsedHeader.getModificationDate().getTime().getTime();
			}
			catch (Exception ignore)
			{
			}
			macFileInfo.setTimeModified(modDate);
			// setFileInfo acts on the path set by prepForker, so the forker has to target the data
			// file first.
			prepForker(dataFile);
			m_myForker.setFileInfo(macFileInfo);

			byte[] newForkData = parsedHeader.getResourceFork();

			// save the resource fork info
			File resForkFile = new File(resourceFile.getAbsolutePath() + ".tmpResFork");
			try (RandomAccessFile out = new RandomAccessFile(resForkFile, "rw"))
			{
				out.seek(0);
				out.write(newForkData);
			}

			// write the resourcrFork
			writeFork(true, new FileInputStream(resForkFile), dataFile);
			// delete temp file
			resForkFile.delete();
			m_macFile = dataFile;

		}
		catch (IOException e)
		{
			// Any IO failure, parsing included, is reported with this fixed message, and the cause
			// is dropped.
			throw new MacFileFormatException("Error Adding Resource. ");
		}

	}

	/**
	 * Tries MacOSXForker, GenericForker and PlainForker in that order. The first that can make an
	 * instance stays as the factory, and if none can, construction fails with a RuntimeException.
	 */
	private static void tryOtherOSXForkers()
	{
		try
		{
			FileForker.SetFactoryClass(Class
					.forName("glguerin.io.imp.mac.macosx.MacOSXForker"));
			FileForker.MakeOne();
		}
		catch (Throwable ignore)
		{
			try
			{
				FileForker.SetFactoryClass(Class
						.forName("glguerin.io.imp.gen.GenericForker"));
				FileForker.MakeOne();
			}
			catch (Throwable ignore2)
			{
				try
				{
					FileForker.SetFactoryClass(Class
							.forName("glguerin.io.imp.gen.PlainForker"));
					FileForker.MakeOne();
				}
				catch (Throwable ignore3)
				{
					throw new RuntimeException("Can not initialize the forker factory");
				}
			}
		}
	}

	private void writeFork(boolean isResourceFork, InputStream source, File dataFork)
			throws IOException
	{
		prepForker(dataFork);
		try (InputStream in = source)
		{
			OutputStream ros = m_myForker.makeForkOutputStream(isResourceFork, CREATE_DATAFORK);
			// A 65536-byte (64 KiB) copy buffer.
			byte[] buffer = new byte[65536];
			FileHelper.writeAllThenClose(in, ros, buffer);
		}
	}

	private void prepForker(File dataFork)
	{
		m_myPathname.setFilePath(dataFork);
		m_myForker.setPathReplica(m_myPathname);
	}
}
