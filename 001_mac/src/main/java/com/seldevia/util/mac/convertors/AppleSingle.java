package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.MacFileFormatException;

import java.io.File;

/**
 * initialize and most queries always throw, so only getFormattedFile, getMacFormatType and
 * clearResources can be used.
 */
public class AppleSingle extends MacSingleFileConvertor
{
	File m_appleSingleFile;

	@Override
	public void initialize(File toConvert, String tempStorePath)
		throws MacFileFormatException
	{
		throw new MacFileFormatException("Not yet implmented.");
	}

	@Override
	public File getFormattedFile()
	{
		// This stays null, because nothing in this class assigns the field.
		return m_appleSingleFile;
	}

	public int getMacFormatType()
	{
		return 5; // AppleSingle format
	}

	public void convertFromAppleDouble(DoubleFilePair pair)
	{
		throw new RuntimeException("Not yet implmented.");

	}

	public DoubleFilePair convertToAppleDouble(boolean nullResources)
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
		// This deletes the file if present, ignores a failed delete and always returns true.
		if (m_appleSingleFile != null && m_appleSingleFile.exists() == true)
		{
			m_appleSingleFile.delete();
		}

		return true;
	}

}
