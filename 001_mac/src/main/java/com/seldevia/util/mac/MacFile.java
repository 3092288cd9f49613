package com.seldevia.util.mac;

import com.seldevia.util.mac.appledouble.DmAppleDoubleConverter;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;
import com.seldevia.util.mac.convertors.AppleDouble;
import com.seldevia.util.mac.convertors.AppleSingle;
import com.seldevia.util.mac.convertors.BinHex;
import com.seldevia.util.mac.convertors.MacBinary;
import com.seldevia.util.mac.convertors.MacConvertor;
import com.seldevia.util.mac.convertors.MacSingleFileConvertor;
import com.seldevia.util.mac.convertors.NonMac;
import com.seldevia.util.mac.convertors.SimpleMac;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MacFile deals with all Macintosh File Formats. All formats used by Documentum Client Applications
 * must be included here. Current list includes AppleDouble, AppleSingle, BinHex and MacBinary
 * (I,II,III).
 * 
 * Given a transfer type one can convert files in one format to the other and retrieve it if
 * required. The files returned can be deleted with removeAllResources.
 * 
 */
public class MacFile
{
	/**
	 * These codes are the keys of CONVERTORS and of m_convertorMap. FORMAT_NON_MAC is also the
	 * value used when detection fails.
	 */
	public static final int FORMAT_NON_MAC = -1;
	public static final int FORMAT_SIMPLE_MAC = 0;
	public static final int FORMAT_MACBINARY_I = 1;
	public static final int FORMAT_MACBINARY_II = 2;
	public static final int FORMAT_MACBINARY_III = 3;
	public static final int FORMAT_APPLEDOUBLE = 4; // the intermediate format for conversions
	public static final int FORMAT_APPLESINGLE = 5;
	public static final int FORMAT_BINHEX = 6;

	/**
	 * used for converting double files to OS9 formats. This is the default target for header
	 * files.
	 */
	public static final int TARGET_MAC_OS_9 = 9;

	/**
	 * used for converting double files to OSX formats.
	 */
	public static final int TARGET_MAC_OS_X = 10;

	public static final int TARGET_WINDOWS = 20;

	public static final int TARGET_UNIX = 30;

	public static final String UNK_MAC_TYPE = "????";
	/**
	 * allows conversion to and from this object type
	 */
	protected static final Hashtable CONVERTORS = new Hashtable();

	/**
	 * All three MacBinary codes map to one convertor class. Entries are therefore cached under the
	 * type the instance reports, not the code it was created from.
	 */
	static
	{

		CONVERTORS.put(new Integer(FORMAT_SIMPLE_MAC), SimpleMac.class.getName());
		CONVERTORS.put(new Integer(FORMAT_NON_MAC), NonMac.class.getName());
		CONVERTORS.put(new Integer(FORMAT_BINHEX), BinHex.class.getName());
		CONVERTORS.put(new Integer(FORMAT_APPLESINGLE), AppleSingle.class.getName());
		CONVERTORS.put(new Integer(FORMAT_APPLEDOUBLE), AppleDouble.class.getName());
		CONVERTORS.put(new Integer(FORMAT_MACBINARY_I), MacBinary.class.getName());
		CONVERTORS.put(new Integer(FORMAT_MACBINARY_II), MacBinary.class.getName());
		CONVERTORS.put(new Integer(FORMAT_MACBINARY_III), MacBinary.class.getName());

	}

	/**
	 * temp file path to be used to create intermediary
	 */
	String m_tempPath;

	/**
	 * stores creator type of file can be obtained from MacFile. uninitialized values do not imply
	 * type is Unknown. It should be recalculated. Uninitialized are set to right values the first
	 * time it is requested.
	 */
	protected String m_creatorType;

	/**
	 * stores filetype of the file. can be obtained from MacFile. uninitialized values do not imply
	 * type is Unknown. It should be recalculated. Uninitialized are set to right values the first
	 * time it is requested.
	 */
	protected String m_fileType;
	/**
	 * stores extension of the file. can be obtained from MacFile. uninitialized values do not imply
	 * type is Unknown. It should be recalculated. Uninitialized are set to right values the first
	 * time it is requested.
	 */
	protected String m_extension;
	/**
	 * OS9 resource file, deleted by removeAllResources.
	 */
	protected File m_resourceOS9File;
	/**
	 * OSX resource file, deleted by removeAllResources.
	 */
	protected File m_resourceOSXFile;
	/**
	 * stores type of source format. Generally this is Non-Macintosh Format by default.
	 */
	protected int m_macFileFormat = FORMAT_NON_MAC;
	/**
	 * stores various convertors for converting to and from this format to other formats.
	 */
	protected Hashtable m_convertorMap;

	/**
	 * Creates MacFile Object for single file that may be in MacBinary Format see MacBinary,
	 * AppleSingle and BinHex for details.
	 * 
	 * @param macFile
	 *            file in formats which store resource as one file for eg. {MacBinary,
	 *            AppleSingle, BinHex }
	 * @param tempPath
	 *            temp path to do anyh conversions. Can be <code>null</code>.
	 */
	public MacFile(File macFile, String tempPath)
	{
		
		m_convertorMap = new Hashtable();
		// A missing temp directory is created up front. A null path is handed on to every
		// convertor as null.
		if(tempPath != null){
			File tempDir = new File(tempPath);
			if(!tempDir.exists())
				tempDir.mkdirs();
		}
		m_tempPath = tempPath;
		int type = FORMAT_NON_MAC;
		// Detection failures never escape the constructor. They leave the format at
		// FORMAT_NON_MAC.
		try
		{
			// Detection also registers the matching convertor, and getDefaultConvertor depends on
			// that entry.
			type = detectSingleFileFormat(macFile);
		}
		catch (Exception e)
		{
			//This is probably non-mac file and should be preserved.
		}
		m_macFileFormat = type;

	}
	

	/**
	 * Mac File the whole file if one file to be used. The Mac File given as path is assumed to be
	 * MacBinary, AppleSingle or BinHex. If a double file is required the other constructor should
	 * be used.
	 * 
	 * @param singleFileFormatPath
	 * @param tempDirPath
	 */
	public MacFile(String singleFileFormatPath, String tempDirPath)
	{
		this(new File(singleFileFormatPath), tempDirPath);
	}

	/**
	 * constructs a MacFile Object that is used to get AppleDouble or Macintosh (non mac can be
	 * ignored) it accepts two files, a data file and a resource file. The constructor does not
	 * validates the the files given are appropriate double files.
	 * 
	 * @param dataFilePath
	 *            the absolute path to data file. Usually the macintosh file stripped of resource
	 *            fork
	 * @param resourceFilePath
	 *            the path to the resource file.
	 * @param tempPath
	 *            temp path to do anyh conversions. Can be <code>null</code>.
	 */
	public MacFile(String dataFilePath, String resourceFilePath, String tempPath)
	{
		this(new File(dataFilePath), new File(resourceFilePath), tempPath);
	}

	/**
	 * 
	 * @param dataFile
	 *            the data file. Usually the macintosh file stripped of resource fork
	 * @param resourceFile
	 *            the resource file.
	 * @param tempPath
	 *            temp path to do anyh conversions. Can be <code>null</code>.
	 */
	public MacFile(File dataFile, File resourceFile, String tempPath)
	{

		m_convertorMap = new Hashtable();
		if(tempPath != null){
			File tempDir = new File(tempPath);
			if(!tempDir.exists())
				tempDir.mkdirs();
		}
		m_tempPath = tempPath;
		DoubleFilePair doubleFileSet = new DoubleFilePair(dataFile, resourceFile);

		// try the pair as an AppleDouble file set first
		MacConvertor doubleFileConvertor = null;
		try
		{
			// The pair is tried as AppleDouble first. Only if that throws is the data file probed
			// on its own, and the resource file is then ignored.
			doubleFileConvertor = getNewConvertorForMacFormat(FORMAT_APPLEDOUBLE);
			doubleFileConvertor.initialize(doubleFileSet,tempPath);
		}
		catch (MacFileFormatException e)
		{
			doubleFileConvertor = null;
		}

		if (doubleFileConvertor != null)
		{
			// conversion from double file to appledouble succeeds
			int type = doubleFileConvertor.getMacFormatType();
			m_macFileFormat = type;
			// Cached under the reported type so that getDefaultConvertor finds it through
			// m_macFileFormat.
			m_convertorMap.put(new Integer(type), doubleFileConvertor);
			return;

		}
		else
		{
			// check if it is a single file.
			int type = FORMAT_NON_MAC;
			try
			{
				type = detectSingleFileFormat(doubleFileSet.getDataFile());
			}
			catch (Exception e)
			{
				// keep the non-mac format
			}

			m_macFileFormat = type;

		}

	}

	/**
	 * Returns a File with AppleDouble Data Fork, Note that the format conversion is done for the
	 * entire file set. use this to read AppleDouble Data Fork.
	 * 
	 * @see #getAppleDoubleHeaderFile()
	 * @return file AppleDouble Data File.
	 * @throws MacFileFormatException
	 *             if conversion is not possible.
	 */
	public File getAppleDoubleDataFile() throws MacFileFormatException
	{

		// The whole set is converted and cached, so the header getters reuse the same conversion.
		DoubleFilePair pairset = getFormatedMacFile(FORMAT_APPLEDOUBLE, true);
		return pairset.getDataFile();
	}

	/**
	 * Returns the AppleDouble header file in OS9 form, this calls the formated file and so
	 * indirectly triggers conversion.
	 * 
	 * @see #getAppleDoubleDataFile()
	 * @return <code>File</code> AppleDouble Resource File. Note that the format conversion is
	 *         done for the entire file set since more than one file may participate
	 * @throws MacFileFormatException
	 *             if conversion is not possible.
	 */
	public File getAppleDoubleHeaderFile() throws MacFileFormatException
	{
		return getAppleDoubleHeaderFile(TARGET_MAC_OS_9);
	}

	/**
	 * Returns the AppleDouble header file, converted to OSX form for TARGET_MAC_OS_X and to OS9
	 * form for any other target.
	 * 
	 * @return the header file, or <code>null</code> if there is no resource file
	 */
	public File getAppleDoubleHeaderFile(int macX_9) throws MacFileFormatException
	{
		File adpHeaderFile = null;
		try
		{
			DoubleFilePair pairset = getFormatedMacFile(FORMAT_APPLEDOUBLE, true);
			adpHeaderFile = pairset.getResourceFile();

			// With no resource file there is nothing to convert, so null is returned instead of
			// throwing.
			if (adpHeaderFile == null)
				return null;

			DmAppleDoubleHeaderParser parser = new DmAppleDoubleHeaderParser();
			String path = adpHeaderFile.getAbsolutePath();
			DmAppleDoubleHeader header = parser.parse(path);
			// convert the header if it is not in the target form
			int target = MacFile.TARGET_MAC_OS_9;
			if (macX_9 == MacFile.TARGET_MAC_OS_X)
			{
				target = MacFile.TARGET_MAC_OS_X;
			}

			if ((target == MacFile.TARGET_MAC_OS_X) && header.isOS9())
			{
				StringBuffer osxPath = new StringBuffer();
				// The last "_os9" (4 characters, hence pos + 4) becomes "_osx", so /t/a_os9.adp
				// turns into /t/a_osx.adp. Without that suffix, /t/a.adp turns into
				// /t/a.adp_osx.adp.
				int pos = path.lastIndexOf("_os9");
				if (pos != -1)
					osxPath.append(path.substring(0, pos)).append("_osx")
							.append(path.substring(pos + 4));
				else
					osxPath.append(path).append("_osx.adp");
				DmAppleDoubleConverter.convertToOSX(osxPath.toString(), header);
				// The old header is deleted only after the converted one has been written.
				adpHeaderFile.delete();
				adpHeaderFile = new File(osxPath.toString());
				m_resourceOSXFile = adpHeaderFile;
				// The AppleDouble entry is always cached after getFormatedMacFile, so this update
				// makes later calls return the converted header.
				AppleDouble appleDouble = (AppleDouble) m_convertorMap
						.get(new Integer(FORMAT_APPLEDOUBLE));
				if (appleDouble != null)
				{
					appleDouble.setAppledoubleHeader(adpHeaderFile);
				}
			}
			else if ((target == MacFile.TARGET_MAC_OS_9) && (!header.isOS9()))
			{
				StringBuffer os9Path = new StringBuffer();
				int pos = path.lastIndexOf("_osx");
				if (pos != -1)
					os9Path.append(path.substring(0, pos)).append("_os9")
							.append(path.substring(pos + 4));
				else
				{
					// A leading "._" is dropped, so /t/._a becomes /t/a_os9.adp. The separator
					// here is a literal '/'.
					String fileName = adpHeaderFile.getName();
					if (fileName.startsWith("._"))
						fileName = fileName.substring(2);
					os9Path.append(adpHeaderFile.getParent() + "/" + fileName).append("_os9.adp");
				}
				DmAppleDoubleConverter.convertToOS9(os9Path.toString(), header);
				adpHeaderFile.delete();
				adpHeaderFile = new File(os9Path.toString());
				m_resourceOS9File = adpHeaderFile;
				AppleDouble appleDouble = (AppleDouble) m_convertorMap
						.get(new Integer(FORMAT_APPLEDOUBLE));
				if (appleDouble != null)
				{
					appleDouble.setAppledoubleHeader(adpHeaderFile);
				}

			}
		}
		catch (IOException e)
		{
			// Only the message is kept; the IOException itself is not attached.
			throw new MacFileFormatException(e.getMessage());
		}
		

		
		return adpHeaderFile;
	}

	/**
	 * converts the file set to some file set of particular format. it could be combination of two
	 * single files or to signle data fork file.
	 * 
	 * @param format
	 *            format type to which the file set is to be converted, can be of <code>FORMAT_
	 * <i>
	 * TYPE</code>.
	 * @param keepFile
	 *            passed on to the convertors when converting to AppleDouble.
	 * @return <code>DoubleFilePair</code> file set which comprises of two files. One contains the
	 *         data Fork resource other is header info may be <code>null</code> if data file does
	 *         not requires the resource file.
	 * @throws MacFileFormatException
	 */
	public DoubleFilePair getFormatedMacFile(int format, boolean keepFile)
			throws MacFileFormatException
	{
		
		// Results are cached per format. Repeat calls return the same files without converting
		// again, until removeAllResources clears the map.
		Integer key = new Integer(format);
		// if file is already converted return the converted file set,
		if (m_convertorMap.containsKey(key))
			return ((MacConvertor) m_convertorMap.get(key)).getFormatedFiles();

		// if key is not present then get the appledoublefile, firstly try
		// default conversion types then.
		DoubleFilePair doubleFileSet = null;
		// Every target except AppleDouble goes through AppleDouble first, and that recursive call
		// caches the AppleDouble set.
		if (format != MacFile.FORMAT_APPLEDOUBLE)
		{

			doubleFileSet = getFormatedMacFile(MacFile.FORMAT_APPLEDOUBLE, keepFile);
		}

		else
		{
			// If the default convertor's output cannot be re-read as AppleDouble, that output is
			// used directly. The code below still caches an AppleDouble convertor built from it.
			try
			{
				MacConvertor doubleConvertor = new AppleDouble();
				doubleConvertor.initialize(getDefaultConvertor().convertToAppleDouble(keepFile),m_tempPath);
				this.m_convertorMap.put(new Integer(MacFile.FORMAT_APPLEDOUBLE), doubleConvertor);
				doubleFileSet = doubleConvertor.convertToAppleDouble(keepFile);

			}
			catch (MacFileFormatException e)
			{
				// default convertors fail might be a simple file.
				doubleFileSet = getDefaultConvertor().convertToAppleDouble(keepFile);

			}
		}

		// For FORMAT_APPLEDOUBLE, a second convertor is created here and replaces the one cached
		// above.
		if (doubleFileSet != null)
		{
			MacConvertor doubleConvertor = getNewConvertorForMacFormat(format);
			doubleConvertor.convertFromAppleDouble(doubleFileSet);
			this.m_convertorMap.put(new Integer(format), doubleConvertor);
			return doubleConvertor.getFormatedFiles();
		}

		throw new MacFileFormatException("File Format can be converted");
	}

	/**
	 * converts the resource fork to mac file this is method is mainly to retain the creator data
	 * for writing to a Mac System. There is no guaranty that the mac created file is fully
	 * accessible to all mac application.
	 * <p>
	 * This type of file can be only be deleted by calling <code> removeAllResource</code>
	 * 
	 * @return <code>File</code> object containing mac file.
	 * @throws MacFileFormatException
	 *             if conversion fails
	 */
	public File getMacFile() throws MacFileFormatException
	{
		MacConvertor simpleMac = null;
		Integer key = new Integer(MacFile.FORMAT_SIMPLE_MAC);
		simpleMac = (MacConvertor) m_convertorMap.get(key);
		if (simpleMac == null)
		{
			// Built on first use from the AppleDouble set and cached. Later calls return the same
			// file.
			simpleMac = getNewConvertorForMacFormat(FORMAT_SIMPLE_MAC);
			simpleMac.convertFromAppleDouble(getFormatedMacFile(MacFile.FORMAT_APPLEDOUBLE,true));
			m_convertorMap.put(key, simpleMac);
		}

		return simpleMac.getFormatedFiles().getDataFile();

	}

	/**
	 * converts the file to a MacBinary III file which can be used for exchange.
	 * <p>
	 * This type of file can be only be deleted by calling <code> removeAllResource</code>
	 * 
	 * @return <code>File</code> object containing mac file.
	 * @throws MacFileFormatException
	 *             if conversion fails
	 */
	public File getMacBinaryFile() throws MacFileFormatException
	{
		MacConvertor macBinary = null;
		Integer key = new Integer(MacFile.FORMAT_MACBINARY_III);
		macBinary = (MacConvertor) m_convertorMap.get(key);
		if (macBinary == null)
		{
			// Always produces MacBinary III, whatever MacBinary version the source was.
			macBinary = getNewConvertorForMacFormat(FORMAT_MACBINARY_III);
			macBinary.convertFromAppleDouble(getFormatedMacFile(MacFile.FORMAT_APPLEDOUBLE,true));
			m_convertorMap.put(key, macBinary);
		}

		return macBinary.getFormatedFiles().getDataFile();

	}

	/**
	 * Gets the extension of the file from the default convertor.
	 * 
	 * @return <code>String</code> file extension as a string.
	 */
	public String getExtension()
	{
		// Filled lazily. getDefaultConvertor throws IllegalStateException when no convertor is
		// registered for the format, for example after removeAllResources.
		if (m_extension == null)
		{
			m_extension = getDefaultConvertor().getExtension();
		}
		return this.m_extension;
	}

	/**
	 * checks if the source file is in one of the MacBinary formats.
	 * 
	 * @return <code> true </code > for MacBinary I, II and III, <code>false</code> otherwise.
	 */
	public boolean isMacBinaryFile()
	{
		switch (getMacFileFormat())
		{
		case MacFile.FORMAT_MACBINARY_I:
			return true;
		case MacFile.FORMAT_MACBINARY_II:
			return true;
		case MacFile.FORMAT_MACBINARY_III:
			return true;
		default:
			return false;
		}
	}

	/**
	 * checks if the resource fork of the file is required or not.
	 * 
	 * @return <code> true </code > for all the Mac formats, <code>false</code> for non mac and
	 *         unknown formats.
	 */
	public boolean hasResourceFork()
	{
		// Every Mac format, including SIMPLE_MAC, needs a resource fork. Only FORMAT_NON_MAC and
		// unknown codes do not.
		switch (getMacFileFormat())
		{
		case MacFile.FORMAT_NON_MAC:
			return false;
		case MacFile.FORMAT_SIMPLE_MAC:
			return true;
		case MacFile.FORMAT_MACBINARY_I:
			return true;
		case MacFile.FORMAT_MACBINARY_II:
			return true;
		case MacFile.FORMAT_MACBINARY_III:
			return true;
		case MacFile.FORMAT_APPLEDOUBLE:
			return true;
		case MacFile.FORMAT_APPLESINGLE:
			return true;
		case MacFile.FORMAT_BINHEX:
			return true;
		default:
			return false;
		}

	}

	/**
	 * get file type as string.
	 * 
	 * @return Mac file type as string
	 */
	public String getFileType()
	{
		// Same lazy fill and IllegalStateException case as getExtension.
		if (m_fileType == null)
		{
			m_fileType = getDefaultConvertor().getMacFileType();
		}
		return this.m_fileType;
	}

	/**
	 * get creator type as string.
	 * 
	 * @return Mac creator type as string
	 */
	public String getCreatorType()
	{
		// Same lazy fill and IllegalStateException case as getExtension.
		if (m_creatorType == null)
		{
			m_creatorType = getDefaultConvertor().getCreatorType();
		}
		return m_creatorType;
	}

	/**
	 * removes the conversion resources and resets the format to non mac. The orginal file won't
	 * be effected.
	 */
	public void removeAllResources()
	{

		// MacFile file may be provided in many forms, try to cut garbage as much as possible.
		Enumeration convertors = m_convertorMap.elements();
		while (convertors.hasMoreElements())
		{
			MacConvertor item = (MacConvertor) convertors.nextElement();
			item.clearResources();
		}

		// The map is cleared only after every convertor has been asked to clear its files, so
		// every cached set is rebuilt on the next request.
		this.m_convertorMap.clear();

		if (m_resourceOS9File != null && m_resourceOS9File.exists())
		{
			m_resourceOS9File.delete();
		}

		if (m_resourceOSXFile != null && m_resourceOSXFile.exists())
		{
			m_resourceOSXFile.delete();
		}
		// After this, getDefaultConvertor throws until a new detection registers a convertor. The
		// cached type, creator and extension strings are not reset.
		m_macFileFormat = FORMAT_NON_MAC;

	}

	/**
	 * gets the mac file format type.
	 * <p>
	 * note that some of these files have different extensions.
	 * 
	 * @return an integer by comparing it to static members, FORMAT_*TYPE*
	 * @see #FORMAT_APPLEDOUBLE
	 * @see #FORMAT_APPLESINGLE
	 * @see #FORMAT_BINHEX
	 * @see #FORMAT_MACBINARY_I
	 * @see #FORMAT_MACBINARY_II
	 * @see #FORMAT_NON_MAC
	 * @see #FORMAT_SIMPLE_MAC
	 */
	public int getMacFileFormat()
	{
		return this.m_macFileFormat;
	}

	/**
	 * gets the convertor for the detected source format, from which most of the attributes are
	 * obtained.
	 * 
	 * @see MacConvertor
	 * @return <code>MacConvertor</code> base convertor from which most of the attributes are
	 *         obtained. Usually the file format given by user.
	 * @throws IllegalStateException
	 *             if no convertor is registered for the format
	 */
	public MacConvertor getDefaultConvertor()
	{
		// Keyed by the detected source format. The entry exists only if detection or the
		// AppleDouble probe registered a convertor under that code.
		MacConvertor toBeReturned = (MacConvertor) m_convertorMap
				.get(new Integer(m_macFileFormat));
		if (toBeReturned == null)
			throw new IllegalStateException("Default Convertor is missing from MacFileHelper");
		return toBeReturned;
	}

	protected MacConvertor getNewConvertorForMacFormat(int macFormat)
	{
		try
		{
			// Any failure to load or instantiate the class, including a code missing from
			// CONVERTORS, becomes an unchecked RuntimeException.
			Class converterClass = Class.forName((String) CONVERTORS.get(new Integer(macFormat)));
			MacConvertor toBeReturned = (MacConvertor) converterClass.newInstance();
			toBeReturned.setTempStorePath(m_tempPath);
			return toBeReturned;

		}
		catch (Exception ec)
		{
			throw new RuntimeException("Bad configuration for MacFileHelper");
		}
	}

	/**
	 * method to detect the single file Type and input it to the convertor map this method also used
	 * to getFormat type in the convertor constructor. It can get the format type of any one file
	 * format.
	 * 
	 * @param macFile
	 * @return the detected format
	 */
	protected int detectSingleFileFormat(File macFile)
	{

		// Probe order matters: MacBinary III, AppleSingle, BinHex, SimpleMac, then NonMac. The
		// first convertor whose initialize does not throw wins, so reordering changes how an
		// ambiguous file is classified.
		MacSingleFileConvertor singleFormatConvertor = null;

		try
		{
			singleFormatConvertor = (MacSingleFileConvertor) getNewConvertorForMacFormat(MacFile.FORMAT_MACBINARY_III);
			singleFormatConvertor.initialize(macFile,m_tempPath);
		}
		catch (MacFileFormatException e1)
		{
			try
			{
				singleFormatConvertor = (MacSingleFileConvertor) getNewConvertorForMacFormat(MacFile.FORMAT_APPLESINGLE);
				singleFormatConvertor.initialize(macFile,m_tempPath);
			}
			catch (MacFileFormatException e2)
			{
				try
				{
					singleFormatConvertor = (MacSingleFileConvertor) getNewConvertorForMacFormat(MacFile.FORMAT_BINHEX);
					singleFormatConvertor.initialize(macFile,m_tempPath);
				}
				catch (MacFileFormatException e3)
				{
					try
					{
						singleFormatConvertor = (MacSingleFileConvertor) getNewConvertorForMacFormat(MacFile.FORMAT_SIMPLE_MAC);
						singleFormatConvertor.initialize(macFile,m_tempPath);
					}
					catch (MacFileFormatException e4)
					{
						try
						{
							singleFormatConvertor = (MacSingleFileConvertor) getNewConvertorForMacFormat(MacFile.FORMAT_NON_MAC);
							singleFormatConvertor.initialize(macFile,m_tempPath);

						}
						catch (MacFileFormatException e5)
						{
							singleFormatConvertor = null;
						}
					}
				}
			}
		}

		if (singleFormatConvertor != null)
		{

			// The key is the type the convertor reports after reading the file, not the code used
			// to create it.
			int detectedFormat = singleFormatConvertor.getMacFormatType();
			m_convertorMap.put(new Integer(detectedFormat), singleFormatConvertor);
			return detectedFormat;

		}
		else
		{

			// When no convertor accepts the file, every cached convertor and its files are
			// discarded and the format is reset.
			this.removeAllResources();
			return MacFile.FORMAT_NON_MAC;
		}

	}
}
