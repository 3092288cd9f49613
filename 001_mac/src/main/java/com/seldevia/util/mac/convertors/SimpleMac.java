/*
 * Moves a native Mac file's data fork, resource fork and Finder information to and from an
 * AppleDouble pair, working through one FileForker. The constructor chooses a forker factory from
 * the os.name property. Each later fork or info call first aims the shared forker at a file
 * through prepForker, so that call must come first. initialize records a caller's file with its
 * creator, type and extension. convertFromAppleDouble builds a temporary native file from a pair,
 * and convertToAppleDouble writes a header file for m_macFile and pairs the two. The state fields
 * hold whatever the last of these calls set, and clearResources deletes what the conversions
 * generated.
 */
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

import glguerin.io.BasicFileInfo;
import glguerin.io.FileForker;
import glguerin.io.FileHelper;
import glguerin.io.FileInfo;
import glguerin.io.MacRoman;
import glguerin.io.Pathname;
import glguerin.io.RandomRW;
import glguerin.util.MacPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to handle native files on the mac side, reading and
 * writing their data fork, resource fork and Finder information.
 */
public class SimpleMac extends MacSingleFileConvertor {

    /**
     * "????" is the value kept when a creator or type is missing or unreadable.
     */
    private boolean m_hasResourceFork = false;
    private String m_strExtension = "";
    private String m_strCreatorType = "????";
    private String m_strMacFileType = "????";
    /**
     * When ALWAYS_CREATE_OSX_HEADER is true, convertToAppleDouble writes the OS X header variant
     * whatever os.name says.
     */
    protected static final boolean ALWAYS_CREATE_OS9_HEADER = false;
    protected static final boolean ALWAYS_CREATE_OSX_HEADER = false;
    protected static final boolean CREATE_DATAFORK = false;
    /**
     * Set by initialize or convertFromAppleDouble; getFormattedFile returns it and
     * convertToAppleDouble reads it, throwing if it is still null.
     */
    File m_macFile;
    /** The mac file that convertFromAppleDouble made, which clearResources deletes. */
    File m_generatedMacFile;
    /**
     * Pair returned by the last successful convertToAppleDouble; clearResources deletes its header
     * file.
     */
    DoubleFilePair m_generatedAppledouble;
    /**
     * Created only when os.name contains "mac"; one forker and one Pathname serve every file this
     * object touches.
     */
    private FileForker m_myForker;
    private Pathname m_myPathname;

    public SimpleMac()
    {
		String strOSName = System.getProperty("os.name").toLowerCase();
		if(strOSName.indexOf("mac") != -1)
		{
			// An os.name with "mac" but no "x" gets the Nine forker. Otherwise the Ten forker is
			// tried only when a positive JDirect version is reported.
			if(strOSName.indexOf("x") == -1)
			{
				FileForker.SetFactory("glguerin.io.imp.mac.jd2.ResolvingNineForker");
			}
			else
			{
				int iDirectVersion = 0;
				try
				{
					// Any Throwable here leaves the version at 0, which sends control to
					// tryOtherOSXForkers.
					iDirectVersion = MacPlatform.getJDirectVersion();
				}
				catch(Throwable jdv){}
				if(iDirectVersion > 0)
				{
					try
					{
						Class ResolvingTenClass = Class.forName("glguerin.io.imp.mac.ten.ResolvingTenForker");// Throws ClassNotFoundException
						FileForker.SetFactoryClass( ResolvingTenClass );
						// Building one forker proves the class works, so a class that loads but
						// cannot run drops into the catch and the fallbacks.
						FileForker.MakeOne(); // throw req'd
					}
					catch(Throwable jn){
						tryOtherOSXForkers();
					}
				}
				else
				{
					tryOtherOSXForkers();
				}


			}
			// Uses whichever factory the branches above left set.
			m_myForker = FileForker.MakeOne();
			m_myPathname = new Pathname();
			m_myForker.setPathReplica( m_myPathname );
		}
    }
    /**
     * Throws off Mac or when the file info cannot be read; m_macFile is assigned only after every
     * field has been filled.
     */
    public void initialize(File macFile, String strWorkingTempDirectory) throws MacFileFormatException
    {
		String strOSName = System.getProperty("os.name").toLowerCase();

		m_tempPath = strWorkingTempDirectory;

		if(strOSName.indexOf("mac") != -1)
		{
			//Go get the file info
			prepForker(macFile);

			try{
				FileInfo aMacFileInfo = m_myForker.getFileInfo(false);
				// Passing true to getForkLength and the fork methods selects the resource fork;
				// false selects the data fork.
				if(aMacFileInfo.getForkLength(true) > 0){
					m_hasResourceFork = true;
				}
				// A creator of 1061109567 or 0 keeps "????"; any other value is turned into its
				// four-character string through MacRoman.
				if (1061109567 != aMacFileInfo.getFileCreator() && aMacFileInfo.getFileCreator() !=0)
				{
					this.m_strCreatorType = MacRoman.getOSTypeString(aMacFileInfo.getFileCreator());
				}
				else
				{
					this.m_strCreatorType = "????";
				}
				if (1061109567 != aMacFileInfo.getFileType() && aMacFileInfo.getFileType() !=0)
				{
					this.m_strMacFileType = MacRoman.getOSTypeString(aMacFileInfo.getFileType());
				}
				else
				{
					this.m_strMacFileType = "????";
				}
				String strFileName = macFile.getName();
				m_strExtension = NonMac.getExtension(strFileName);
			}catch(IOException tryagain){
				throw new MacFileFormatException("Cannot read the file info.");
			}
			m_macFile = macFile;
		}
		else
		{
			throw new MacFileFormatException("Not on Mac.");
		}
    }

    public File getFormattedFile()
    {
		return m_macFile;
    }

    public int getMacFormatType()
    {
        return MacFile.FORMAT_SIMPLE_MAC;
    }

    /**
     * Builds a mac file from an AppleDouble pair: writes the data fork, the
     * resource fork and the Finder information of the header. Any failure throws
     * MacFileFormatException.
     * @param appleDouble
     */
    public void convertFromAppleDouble(DoubleFilePair appleDouble) throws MacFileFormatException
    {
		// The pair's data file supplies the data fork; its resource file is parsed as the
		// AppleDouble header.
		File datafork = appleDouble.getDataFile();
		File rscfork = appleDouble.getResourceFile();
		// The new file lives in m_tempPath. It is stored as both m_macFile and m_generatedMacFile,
		// so clearResources removes it.
		String strNewName = FileGenerator.getFileNameOnly(datafork.getName()) + ".simplemac";
		m_macFile = m_generatedMacFile = FileGenerator.generateTempFile(strNewName, this.m_tempPath);

		try{
			prepForker(datafork);
			// The data fork is copied before the header is parsed; writeFork closes the stream it
			// is given.
			writeFork(false,m_myForker.makeForkInputStream(false), m_macFile);
			//Now, to write out the resource fork
			DmAppleDoubleHeaderParser parser = new DmAppleDoubleHeaderParser();
			DmAppleDoubleHeader myHeader = parser.parse(rscfork.getAbsolutePath());
			// Both creator and type must pass readableStringValue. Otherwise only the data fork is
			// written and the method returns early, leaving the earlier field values.
			if(MacUtilHelper.readableStringValue(myHeader.getFinderInfo().getOSCreatorString()) && MacUtilHelper.readableStringValue(myHeader.getFinderInfo().getOSFileTypeString()))
			{
				byte[] rscFork = myHeader.getResourceFork();
				// The resource bytes are staged in a temporary file so writeFork can stream them
				// into the target's resource fork; the file is deleted afterwards.
				File tempResourceFork = FileGenerator.generateTempFile(strNewName + ".tmprscfork", this.m_tempPath);
				try(RandomAccessFile rawfile = new RandomAccessFile(tempResourceFork,"rw")){
					//Note that this assumes that the binary component is contiguous
					rawfile.seek(0L);
					rawfile.write(rscFork);
				}
				writeFork(true,new FileInputStream(tempResourceFork), m_macFile);
				tempResourceFork.delete();
			}
			else
			{
				// Without a readable creator and file type no meta data is written
				return;
			}
		}catch(IOException bleh){
			throw new MacFileFormatException("Cannot write the mac file: " + bleh.getMessage());
		}

		//This section is for setting the meta data
		DmAppleDoubleHeader myHeader = null;
		DmAppleDoubleHeaderParser parser;
		try{
			parser = new DmAppleDoubleHeaderParser();
			myHeader= parser.parse(rscfork.getAbsolutePath());
			byte[] rscForkBytes = myHeader.getResourceFork();
			// Only a fork longer than one byte counts, so a one-byte fork leaves m_hasResourceFork
			// false.
			if(rscForkBytes != null && rscForkBytes.length > 1) //Some AppleSingle files have some weird 1 byte resource fork??
			{
				this.m_hasResourceFork = true;
			}
			else
			{
				this.m_hasResourceFork = false;
			}
			m_strCreatorType = myHeader.getFinderInfo().getOSCreatorString();
			m_strMacFileType = myHeader.getFinderInfo().getOSFileTypeString();
			String strFileName = myHeader.getFilename();
			if(strFileName.lastIndexOf(".") != -1){
				// Takes the text after the last dot of the stored name: "notes.txt" gives "txt"
				// and "a.tar.gz" gives "gz".
				m_strExtension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
			}
			else{
				m_strExtension = "";
			}

			BasicFileInfo macFileInfo;
			macFileInfo = new BasicFileInfo(false,"");
			// Default code for type and creator when the header cannot supply them.
			int nUnknown = DmFinderInfo.getMacRoman("????");
			int nFileType = nUnknown;
			// Each Finder field is read in its own try, so one failing field falls back to its
			// default without stopping the rest.
			try{
				nFileType = myHeader.getFinderInfo().getFileType();
			}catch(Exception eaten){
			}
			int nCreatorPart = nUnknown;
			try{
				nCreatorPart = myHeader.getFinderInfo().getCreator();
			}catch(Exception eaten){
			}
			macFileInfo.setFileType(nFileType);
			macFileInfo.setFileCreator(nCreatorPart);

			short finderFlags = 0;
			try{
				finderFlags = myHeader.getFinderInfo().getFlags();
				// Clears the two top bits of the 16-bit flags: 0xC001 becomes 0x0001.
				finderFlags = (short)(finderFlags & 0x3FFF);
			}catch(Exception eaten){
			}
			macFileInfo.setFinderFlags(finderFlags);

			// The current time is used when the header has no readable creation date; the
			// modification date below works the same way.
			long timeCreated = System.currentTimeMillis();
			try{
				timeCreated = myHeader.getCreationDate().getTime().getTime();
			}catch(Exception tryagain){
			}
			macFileInfo.setTimeCreated(timeCreated);
			long timeModified = System.currentTimeMillis();
			try{
				timeModified = myHeader.getModificationDate().getTime().getTime();
			}catch(Exception tryagain){
			}
			macFileInfo.setTimeModified(timeModified);
			// setFileInfo acts on the forker's current path, so the forker is aimed at the
			// generated file first.
			prepForker(m_macFile);
			m_myForker.setFileInfo(macFileInfo);
		}catch(IOException iooops){
			throw new MacFileFormatException("Cannot set the meta data: " + iooops.getMessage());
		}

	return;

    }

    /**
     * This will generate the converted appleDouble file
     */
    public DoubleFilePair convertToAppleDouble(boolean bCreateDataFork)
    {
		if (null == m_macFile)
		{
			throw new RuntimeException("no original file");
		}

		try{

			prepForker(m_macFile);
			FileInfo aMacFileInfo;
			// Reads the type, creator, flags, comment and fork lengths of m_macFile.
			aMacFileInfo = m_myForker.getFileInfo(true);
			RandomRW rscForkRW = null;

			String strBaseName = FileGenerator.getFileNameOnly(m_macFile.getName());
			File macfile,rscFork,headerFile;
			macfile = rscFork = headerFile = null;
			// A resource fork reader is opened only for a non-empty resource fork. The staging
			// file name is generated either way and deleted on success.
			if(aMacFileInfo.getForkLength(true) != 0){
				rscForkRW = m_myForker.makeForkRandomRW(true, false);
			}
			rscFork = FileGenerator.generateTempFile(strBaseName + ".rscfork", m_tempPath);

			int nCreatorPart, nFileType;
			nCreatorPart = aMacFileInfo.getFileCreator();
			// Type strings come from MacPlatform here with no "????" substitution, so a zero code
			// is converted as it is.
			m_strCreatorType = MacPlatform.getOSTypeString(nCreatorPart);
			nFileType = aMacFileInfo.getFileType();
			m_strMacFileType = MacPlatform.getOSTypeString(nFileType);
			String strDescription = aMacFileInfo.getComment();
			DmAppleDoubleHeader headerAttributes;
			boolean createOSXHeader = false;

			String strOSName = System.getProperty("os.name").toLowerCase();

			// The OS X header is chosen only when os.name contains both "mac" and "x"; the header
			// name variant (TARGET_MAC_OS_X or TARGET_MAC_OS_9) follows this choice.
			if( ((strOSName.indexOf("mac") != -1) && (strOSName.indexOf("x") != -1)) || ALWAYS_CREATE_OSX_HEADER)
			{
			   // false builds the OS X header variant and true the OS 9 variant; createOSXHeader
			   // carries this choice to the header name below.
			   headerAttributes = new DmAppleDoubleHeader(false);
			   createOSXHeader = true;
			}
			else
			{
			   headerAttributes = new DmAppleDoubleHeader(true);
			}
			headerAttributes.setFilename(strBaseName);
			if(strBaseName.lastIndexOf(".") != -1){
				m_strExtension = strBaseName.substring(strBaseName.lastIndexOf(".") + 1);
			}
			else{
				m_strExtension = "";
			}
			// The creation and modification dates both come from the file's last-modified time;
			// creation time is not read.
			Calendar calTime = Calendar.getInstance();
			Date dateModified = new Date();
			dateModified.setTime(m_macFile.lastModified());
			calTime.setTime(dateModified);
			headerAttributes.setModificationDate(calTime);
			headerAttributes.setCreationDate(calTime);
			DmFinderInfo finderAttributes = new DmFinderInfo();
			finderAttributes.setCreator(nCreatorPart);
			finderAttributes.setFileType(nFileType);
			int nFinderFlags = aMacFileInfo.getFinderFlags();
			finderAttributes.setFlags((short)(nFinderFlags));
			headerAttributes.setFinderInfo(finderAttributes);

			headerAttributes.setComment(strDescription);
			// The extended Finder information is attached empty.
			DmExtendedFinderInfo ext = new DmExtendedFinderInfo();
			headerAttributes.setExtendedFinderInfo(ext);
			// Reset so the flag describes this file and not an earlier one.
			m_hasResourceFork = false;
			if(rscForkRW != null){
				writeRWToFile(rscForkRW, rscFork);
				m_hasResourceFork = true;
				//slurp up the file; a failure reaches the catch below
				byte[] rscForkBytes = null;
				try(RandomAccessFile ranacc = new RandomAccessFile(rscFork, "r")){
					ranacc.seek(0L);
					// The whole resource fork is read into memory; its length is cast to int.
					rscForkBytes = new byte[(int)ranacc.length()];
					ranacc.readFully(rscForkBytes);
				}
				if(rscForkBytes != null){
					headerAttributes.setResourceFork(rscForkBytes);
				}
			}
			String strHeader;
			if(createOSXHeader)
				strHeader = AppleDouble.generateHeaderName(m_macFile,MacFile.TARGET_MAC_OS_X);
			else
				strHeader = AppleDouble.generateHeaderName(m_macFile,MacFile.TARGET_MAC_OS_9);
			// The header file is created in m_tempPath under the name generateHeaderName gives for
			// the chosen target.
			headerFile = FileGenerator.generateTempFile(strHeader, m_tempPath);
			// A failed write reaches the catch below, so no pair is returned.
			try(RandomAccessFile headerOS = new RandomAccessFile(headerFile,"rw")){
				headerAttributes.write(headerOS);
			}
			macfile = this.m_macFile;
			// The pair's data file is m_macFile itself, so the native file is used as the data
			// fork.
			DoubleFilePair pair = new DoubleFilePair(macfile,headerFile);
			m_generatedAppledouble = pair;
			rscFork.delete();
			return pair;
		}
		catch(IOException iex)
		{
		   //Cannot create the appledouble
		   iex.printStackTrace();
		   // On IOException the stack trace is printed and null is returned, so callers must check
		   // the result.
		   return null;
		}
    }
    /**
     * Returns true whatever the delete calls report.
     */
    public boolean clearResources()
    {
		// The pair's data file is m_macFile. Given to initialize, that is the caller's file and
		// stays; made by convertFromAppleDouble, it is deleted.
		if(m_generatedMacFile != null && m_generatedMacFile.exists()){
			m_generatedMacFile.delete();
		}
		if(m_generatedAppledouble != null)
		{
			// The pair's resource file is the header written by convertToAppleDouble.
			File rscf = m_generatedAppledouble.getResourceFile();
			if(rscf != null && rscf.exists()){
				rscf.delete();
			}
		}
		return true;
    }

    public boolean hasResourceFork()
    {
		return m_hasResourceFork;
    }

    public String getMacFileType()
    {
		return this.m_strMacFileType;
    }

    public String getCreatorType()
    {
		return this.m_strCreatorType;
	}

	public String getExtension()
	{
		return m_strExtension;
    }

    /**
     * Every forker operation acts on the path set here, so this must run before each one that
     * targets a different file.
     */
    private void prepForker( File forFile )
    {
        m_myPathname.setFilePath( forFile );
        m_myForker.setPathReplica( m_myPathname );
    }

    /**
     * Copies in 2048-byte chunks until read returns -1, then closes both the source and the
     * output.
     */
    private void writeRWToFile(RandomRW source, File target) throws IOException{
		FileOutputStream fos = new FileOutputStream(target);
		byte[] wdata = new byte[2048];
		try {
			while(true)
			{
				// A read or write error is passed on; both streams are closed either way.
				int readcount = source.read(wdata);
				if(readcount == -1)
				{
					break; /* eof */
				}
				fos.write(wdata,0,readcount);
			}
		} finally {
			source.close();
			fos.close();
		}
    }

    /**
     * Aims the forker at target and opens an output stream for the chosen fork, replacing its
     * contents. FileHelper copies through a 16 KB buffer, and the try-with-resources closes the
     * input even if opening the output fails.
     */
    private void writeFork(boolean isResourceFork, InputStream in, File target) throws IOException
    {
		prepForker( target );
		try( InputStream source = in ){
			FileHelper.writeAllThenClose( source,
										  m_myForker.makeForkOutputStream( isResourceFork, false ),
										  new byte[0x4000] );
		}
    }

    /**
     * Tries MacOSXForker, then GenericForker, then PlainForker, using MakeOne to test each. If all
     * three fail, a RuntimeException leaves the constructor.
     */
    private void tryOtherOSXForkers(){
		try
		{
			Class MacOSXForkerClass = Class.forName("glguerin.io.imp.mac.macosx.MacOSXForker");
			FileForker.SetFactoryClass( MacOSXForkerClass );
			FileForker.MakeOne();
		}
		catch(Throwable jn11)
		{
			try
			{
				/* Try Generic Forker */
				Class MacGenericForkerClass = Class.forName("glguerin.io.imp.gen.GenericForker");
				FileForker.SetFactoryClass( MacGenericForkerClass);
				FileForker.MakeOne();
			}
			catch(Throwable jn12)
			{
				try
				{
					Class MacGenericPlainForker = Class.forName("glguerin.io.imp.gen.PlainForker");
					FileForker.SetFactoryClass( MacGenericPlainForker );
					FileForker.MakeOne();
				}
				catch(Throwable jn13)
				{
					throw new RuntimeException("Can not initialize the forker factory");
				}
			}
		}
    }

}
