package com.seldevia.util.mac;

import java.io.File;

/**
 * MacFileFormat can return two file sets. Chief of these would be the Data File. It is not necessary
 * that the file pair is complete unless the resource file is required.
 * 
 */
public class DoubleFilePair
{
	/**
	 * primary file containing the file data
	 */
	File m_dataFile;

	/**
	 * the file containing the ancillary resources
	 */
	File m_resourceFile;

	public DoubleFilePair(File dataFile, File resourceFile)
	{
		this.m_dataFile = dataFile;
		this.m_resourceFile = resourceFile;

	}

	/**
	 * @return the data file, may be <code>null</code>
	 */
	public File getDataFile()
	{
		return m_dataFile;
	}

	/**
	 * @return the resource file, may be <code>null</code>
	 */
	public File getResourceFile()
	{

		return m_resourceFile;
	}

	/**
	 * Uses the non-short-circuit & so that both deletions run, whatever the first one returns.
	 */
	public boolean clearResources()
	{
		return deleteDataFile() & deleteResourceFile();
	}

	public boolean deleteDataFile()
	{
		// Only a file that still exists is deleted and then forgotten. A reference to a missing
		// file is kept, and the result is true either way.
		if (m_dataFile != null)
		{
			if (m_dataFile.exists())
			{
				m_dataFile.delete();
				m_dataFile = null;
			}
		}
		return true;
	}

	public boolean deleteResourceFile()
	{
		if (m_resourceFile != null)
		{
			if (m_resourceFile.exists())
			{
				m_resourceFile.delete();
				m_resourceFile = null;
			}
		}
		return true;
	}

	/**
	 * checks if a resource file is set for this pair.
	 * 
	 * @return <code>true</code> if the resource file is set, <code>false</code> otherwise.
	 */
	public boolean hasResourceFile()
	{

		// A resource file counts as set only when the reference is non-null. The file does not
		// have to exist on disk.
		if (m_resourceFile != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
