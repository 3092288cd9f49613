package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.MacFileFormatException;

import java.io.File;

/**
 * A skeleton implmentation of the Macintosh BinHex(r) Format. Note:
 * BinHex(r), is a registered trademark of Apple
 * Computer, Inc.
 *  
 *  
 */
public class BinHex extends MacSingleFileConvertor
{
	/**
	 * Nothing in this class assigns this field, so it stays null unless set elsewhere in the
	 * package.
	 */
	File m_binHexFile;

	@Override
	public void initialize(File formatedResources, String tempStorePath)
		throws MacFileFormatException
	{
		// This always throws, so no BinHex instance can be initialized.
		throw new MacFileFormatException("Not yet implmented.");
	}

	@Override
	public File getFormattedFile()
	{
		return m_binHexFile;
	}

	public int getMacFormatType()
	{
		return 6; // BinHex format
	}

	public void convertFromAppleDouble(DoubleFilePair doublePair)
	{
		throw new RuntimeException("Not yet implmented.");

	}

	public DoubleFilePair convertToAppleDouble(boolean includeEmptyForkFile)
	{
		throw new RuntimeException("Not yet implmented.");
	}

	public boolean hasResourceFork()
	{
		throw new RuntimeException("Not yet implmented.");
	}

	public String getMacFileType()
	{
		throw new RuntimeException("Not yet implmented.");
	}

	public String getCreatorType()
	{
		throw new RuntimeException("Not yet implmented.");
	}

	public String getExtension()
	{
		throw new RuntimeException("Not yet implmented.");
	}

	public boolean clearResources()
	{
		// This deletes the file if present. A failed delete is ignored and true is always
		// returned.
		if (m_binHexFile != null && m_binHexFile.exists() == true)
		{
			m_binHexFile.delete();
		}

		return true;
	}

}
