package com.seldevia.util.mac;

import java.io.File;

/**
 * Auxiliary Class to generate temporary files. For absolute control over the files generated the
 * user must create a directory within the temp directory and then generate files for the same.
 * 
 */
public class FileGenerator
{
	/**
	 * creates temp file.
	 * 
	 * @param fileName
	 *            name of the file inside the directory
	 * @param dirName
	 *            directory for the file, <code>null</code> uses the Documentum temp directory in
	 *            the user home
	 * @return the file in the (created if missing) directory
	 */
	public static File generateTempFile(String fileName, String dirName)
	{
		// The directory is created if it is missing, but the file itself is not. The caller only
		// gets a File handle. A null dirName gives a path such as /home/u/Documentum/temp/x.
		File dirFile = null;
		if (dirName != null)
		{
			dirFile = new File(dirName);
			if (dirFile.exists() == false)
				dirFile.mkdirs();
		}
		else
		{
			StringBuffer path = new StringBuffer(System.getProperty("user.home"));
			path.append(File.separator);
			path.append("Documentum");
			path.append(File.separator);
			path.append("temp");
			dirFile = new File(path.toString());
			if (dirFile.exists() == false)
				dirFile.mkdirs();

		}

		return new File(dirFile, fileName);
	}

	/**
	 * gets the last part of the file name
	 * 
	 * @param path
	 * @return the part after the last separator
	 */
	public static String getFileNameOnly(String path)
	{
		String seperator = File.separator;
		// Any '/' makes '/' the separator, even on Windows, so "C:\a/b.txt" gives "b.txt". A path
		// with no separator is returned whole, because -1 + 1 is 0.
		if (path.indexOf("/") != -1)
		{
			seperator = "/";
		}
		int slashIndex = path.lastIndexOf(seperator);
		String fileNameOnly = path.substring(slashIndex + 1);
		return fileNameOnly;
	}
}
