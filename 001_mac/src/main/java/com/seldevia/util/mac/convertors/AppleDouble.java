package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.FileGenerator;
import com.seldevia.util.mac.MacFile;
import com.seldevia.util.mac.MacFileFormatException;
import com.seldevia.util.mac.MacUtilHelper;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;
import com.seldevia.util.mac.appledouble.DmExtendedFinderInfo;
import com.seldevia.util.mac.appledouble.DmFinderInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

/**
 * Container class for Apple Double formatted format, used to pass large file
 * between classes. Initialize once, then use getFormatedFiles() methods to aquire
 * the appledouble header and data fork file.
 *
 *
 * Developers can change the static member variables to configure thhe class beavior
 * by default the classes created do not enforce strict matching of header and data
 * forks.
 *
 * Important: These static variable values will effect all AppleDouble instances.
 *
 * Fork Filename matching.
 * By the specifications, a files metadata and data fork file names are not identified
 * by their filenames in any way. The structured files format have mechanisms which
 * identify the contents. Some tools use other conventions that may rely on the names.
 *
 * Where may be two equal names but the file data may have two separated pieces.
 * Consider the data fork name "ABC" and an appledouble file with the header name "ABC_OS9.adp"
 * where the ABC_OS9.adp is a Mac OS9 format file header, one could argue that "ABC.bin" and
 * ".ABC" are also valid name of the files.
 *
 * By default the clssw will not use the filename Header and data file's name.
 * (not enforce matching)
 *
 */
public class AppleDouble implements MacConvertor
{
	/**
	 * These are the data fork file and the header file of the current pair. They are the caller's,
	 * so clearResources leaves them.
	 */
	File m_appledouble;
	File m_appleDoubleHeader;
	/** The empty header that convertToAppleDouble wrote, which clearResources deletes. */
	File m_generatedHeader;
	boolean m_initialized = false;
	protected String m_tempPath = null;
	protected boolean m_orginalForkPresent;
	protected String m_creatorType;
	protected String m_fileType;
	protected String m_extension;


	/**
	 * By default object will not match
	 * The header and data file's name.
	 */
	protected static boolean ENFORCE_PAIR_MATCHING = false;


	/**
	 * By default a data file name is not required.
	 */
	protected static boolean REQUIRE_DATA = false;

	/**
	 * By default an appledouble header file is not required.
	 */
	protected static boolean REQUIRE_HEADER = false;

	/**
	 * Use the OS 9 appledouble format as default.
	 */
	protected static boolean USE_OS9_FORMAT = true;

	/**
	 * Sets the associated appledouble header file.
	 *
	 * @param file
	 */
	public void setAppledoubleHeader(File file)
	{
		m_appleDoubleHeader = file;
	}

	/**
	 * Default Constructor
	 *  
	 */
	public AppleDouble()
	{
	}

	/**
	 * get the file type from the existing Appledouble files.
	 *  
	 */
	public void initialize(DoubleFilePair formated, String tempStorePath)
		throws MacFileFormatException
	{
		// This runs first and deletes the files of any earlier pair. The temp path is only set if
		// the conversion succeeds.
		convertFromAppleDouble(formated);
		m_tempPath = tempStorePath;

	}

	/**
	 * Returns the file format type this class converts. represented by
	 * MacFormatTypes interface.
	 *  
	 */
	public int getMacFormatType()
	{
		if (m_initialized == true)
			return MacFile.FORMAT_APPLEDOUBLE;

		throw new IllegalStateException("Not initialized");
	}

	/**
	 * returns an object that represents the formated resoucve and data forks.
	 *  
	 */
	public DoubleFilePair getFormatedFiles()
	{
		if (m_initialized == true)
			return new DoubleFilePair(m_appledouble, m_appleDoubleHeader);

		throw new IllegalStateException("Not initialized");
	}

	/**
	 * set where temp files are stored. If tempStorePath is null, files are
	 * stored in the current working dir.
	 *  
	 */
	public void setTempStorePath(String tempStorePath)
	{
		m_tempPath = tempStorePath;
	}

	/**
	 * tries to remove all temp resources creatted in this classes life time,
	 * calling this metthod requires that the service be reintialized for any
	 * additional operations.
	 *  
	 */
	public boolean clearResources()
	{
		// Only the header written here is deleted; the pair's files are the caller's. Failed
		// deletions are ignored and true is always returned.
		if (m_generatedHeader != null && m_generatedHeader.exists() == true)
		{
			m_generatedHeader.delete();
		}
		
		// Until the next convertFromAppleDouble, the getters that check this flag throw
		// IllegalStateException.
		m_initialized = false;
		return true;
	}

	/**
	 * Prepair this classes state for the DoubleFilePair
	 *  
	 */
	public void convertFromAppleDouble(DoubleFilePair doublePair)
		throws MacFileFormatException
	{
		//release any old files
		clearResources();
		m_orginalForkPresent = false;
		m_creatorType = m_fileType = m_extension = null;

		// The pair's resource file is treated as the AppleDouble header and may be null.
		File appledoubleheader = doublePair.getResourceFile();
		DmAppleDoubleHeader header = null;
		try
		{
			DmAppleDoubleHeaderParser headerParser =
				new DmAppleDoubleHeaderParser();

			if (appledoubleheader != null)
			{
				// test the header file by reading the header contents.
				header = headerParser.parse(
						appledoubleheader.getAbsolutePath());

				String creator =
					header.getFinderInfo().getOSCreatorString();
				String filetype =
					header.getFinderInfo().getOSFileTypeString();

				// fast test that the values are readable
				if (!MacUtilHelper.readableStringValue(creator)
							|| !MacUtilHelper.readableStringValue(filetype))
				{
					throw new MacFileFormatException("header damaged");
				}

				m_creatorType = header.getFinderInfo().getOSCreatorString();

				m_fileType = header.getFinderInfo().getOSFileTypeString();

				m_extension = NonMac.getExtension(header.getFilename());

				// Any header that parses counts as an original fork, so convertToAppleDouble then
				// hands back the pair unchanged.
				m_orginalForkPresent = true;

			}
		}
		catch (IOException e)
		{
			// Any I/O failure during parsing is reported as a format error.
			throw new MacFileFormatException("Header format is invalid");
		}

		// check the requirement of the header file
		if (REQUIRE_HEADER && header == null)
		{
			throw new MacFileFormatException(
					"Required Header file not present");
		}

		// check the requirement of the data file
		if (REQUIRE_DATA && doublePair.getDataFile() == null)
		{
			throw new MacFileFormatException("Required Data file not present");
		}

		// check the filename matching boolean if present.
		if (ENFORCE_PAIR_MATCHING)
		{
			// Matching needs a header and a data file to compare, so with this flag on a missing
			// one fails even when REQUIRE_HEADER or REQUIRE_DATA is off.
			if (header == null || doublePair.getDataFile() == null)
			{
				throw new MacFileFormatException("Header or data file is null.");
			}

			// This is an exact, case-sensitive compare against the data file's name without its
			// path.
			String fileName = header.getFilename();

			// make sure filename is specified, and a match
			if (fileName == null || !fileName.equals(
						doublePair.getDataFile().getName()))
			{
				throw new MacFileFormatException(
						"Data file name does match Header info");
			}
		}

		// State is committed only after every check passes. On an exception the object stays
		// uninitialized.
		m_appledouble = doublePair.getDataFile();
		m_appleDoubleHeader = appledoubleheader;
		m_initialized = true;

	}

	/**
	 * performs the operation of converting a transferable form set of files
	 * into a AppleDouble format of files.
	 *  
	 */
	public DoubleFilePair convertToAppleDouble(boolean writeEmpty)
	{
		if (m_initialized == true)
		{
			//already conveterd since we are not clearing values.
			if (hasResourceFork())
			{
				return new DoubleFilePair(m_appledouble, m_appleDoubleHeader);
			}

			if (writeEmpty)
			{
				// Without a header, write an empty one named after the data file
				if (m_appleDoubleHeader == null)
				{
					// The name gets the "_os9.adp" suffix. If m_tempPath is null, File resolves
					// the name against the current working directory.
					File emptyHeader =
						new File(
							m_tempPath,
							generateHeaderName(
								m_appledouble,
								MacFile.TARGET_MAC_OS_9));
					// The new file becomes the pair's header, and a later clearResources
					// deletes it.
					m_appleDoubleHeader = m_generatedHeader =
						createSimpleAppleDoubleHeaderFile(
							getMacFileType(),
							getCreatorType(),
							m_appledouble,
							emptyHeader,
							USE_OS9_FORMAT);
				}

				return new DoubleFilePair(m_appledouble, m_appleDoubleHeader);
			}
			else
				// don't create file
				return new DoubleFilePair(m_appledouble, null);
		}
		else
		{
			throw new IllegalStateException("Not initialized");
		}
	}

	/**
	 * returns true if there is an original resource fork.
	 *  
	 */
	public boolean hasResourceFork()
	{
		return m_orginalForkPresent;
	}

	/**
	 * returns the 4 character file type, or "????" if it is unknown.
	 *  
	 */
	public String getMacFileType()
	{
		// Any value that is not exactly four chars, including empty, is replaced by "????" and
		// kept.
		if (m_fileType == null || m_fileType.length() != 4)
		{
			m_fileType = "????";
		}

		return m_fileType;
	}

	/**
	 * returns the 4 character creator type, or "????" if it is unknown.
	 *  
	 */
	public String getCreatorType()
	{
		if (m_creatorType == null || m_creatorType.length() != 4)
		{
			m_creatorType = "????";
		}

		return m_creatorType;
	}

	/**
	 * returns the extension, or an empty string if there is none.
	 */
	public String getExtension()
	{
		if (m_extension == null)
			m_extension = "";

		return m_extension;
	}

	/**
	 * Method created to make it easier to create an AppleDouble header when
	 * you only have a creator and fileType (no extended attributes).
	 *  
	 */
	public static DmAppleDoubleHeader createSimpleAppleDoubleHeader(
		String fileType,
		String creatorType,
		boolean forOS9Format)
	{

		// Flags, location and folder keep their zero defaults. Only type and creator are set.
		DmAppleDoubleHeader doubleHeader =
			new DmAppleDoubleHeader(forOS9Format);

		DmFinderInfo finderInfo = new DmFinderInfo();
		// Null creator or type become "????" inside the setters.
		finderInfo.setCreator(creatorType);
		finderInfo.setFileType(fileType);

		doubleHeader.setFinderInfo(finderInfo);
		doubleHeader.setExtendedFinderInfo(new DmExtendedFinderInfo());

		return doubleHeader;
	}

	/**
	 * Will create an AppleDouble header file with the passed information.
	 * 
	 * @param dos
	 * @param fileType
	 * @param creatorType
	 * @param headerName
	 * @throws IOException
	 */
	public static void writeSimpleAppleDoubleHeader(
		DataOutputStream dos,
		String fileType,
		String creatorType,
		String headerName,
		boolean forOS_9)
		throws IOException
	{

		DmAppleDoubleHeader header =
			createSimpleAppleDoubleHeader(fileType, creatorType, forOS_9);

		Calendar calendar;
		Date date = new Date();

		calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Creation and modification dates both get the current time.
		header.setModificationDate(calendar);
		header.setCreationDate(calendar);

		// A null name is written as "unknown".
		if (headerName == null)
			headerName = "unknown";

		header.setFilename(headerName);

		header.write(dos);
	}

	/**
	 * Writes a simple AppleDouble header for the data fork to the resourceFork
	 * file and returns that file. A write error throws RuntimeException.
	 */
	public static File createSimpleAppleDoubleHeaderFile(
		String fileType,
		String creatorType,
		File dataFork,
		File resourceFork,
		boolean outputOS9)
	{

		DmAppleDoubleHeader doubleHeader =
			createSimpleAppleDoubleHeader(fileType, creatorType, outputOS9);

		// Both dates come from the data fork. File.lastModified returns 0 for a missing file.
		long dateLong = dataFork.lastModified();
		Calendar modCal = Calendar.getInstance();
		Date date = new Date();
		date.setTime(dateLong);
		modCal.setTime(date);

		doubleHeader.setModificationDate(modCal);
		doubleHeader.setCreationDate(modCal);
		doubleHeader.setFilename(dataFork.getName());

		// "rw" creates the file if it is absent and does not shorten an existing one.
		try (RandomAccessFile theFile = new RandomAccessFile(resourceFork, "rw"))
		{
			doubleHeader.write(theFile);
		}
		catch (IOException ioe)
		{
			throw new RuntimeException("can not write the AppleDouble header: " + ioe.getMessage());
		}

		return resourceFork;
	}

	/**
	 * Support method for naming conventions,
	 *  
	 */
	public static String generateHeaderName(File data, int formatType)
	{
		String formatFileName = FileGenerator.getFileNameOnly(data.getName());

		StringBuffer formatName = new StringBuffer(formatFileName);

		// For a base name ABC: TARGET_MAC_OS_9 gives "ABC_os9.adp", TARGET_MAC_OS_X gives "._ABC",
		// and TARGET_WINDOWS or TARGET_UNIX give "ABC.adp". Any other value leaves the name
		// unchanged.
		switch (formatType)
		{
			case MacFile.TARGET_MAC_OS_9:
				formatName.append("_os9.adp");
				break;
			case MacFile.TARGET_MAC_OS_X:
				formatName.insert(0, "._");
				break;
			case MacFile.TARGET_WINDOWS:
			case MacFile.TARGET_UNIX:
				formatName.append(".adp");
				break;

		}

		return formatName.toString();
	}

}
