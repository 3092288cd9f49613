package com.seldevia.util.mac;

public class MacUtilHelper
{
	private static final String CURRENT_VERSION = "1.0";

	/**
	 * Gets the current version of MacUtil supported/required
	 * @return <code>String</code> that is readable version of the represented number.
	 */
	public static String getCurrentVersion()
	{
		return CURRENT_VERSION;
	}
	
	/**
	 * removes null characters and pads the result with one space for each removed character
	 * @param creatorOrType <code>String</code> containing the possible string with null values representing Macintosh Creator Or File Type
	 * @return <code>String</code> with the null characters replaced by trailing spaces 
	 */
	public static String fixMacCreatorOrType(String creatorOrType){
		// Null and empty input are returned unchanged.
		if (creatorOrType == null || creatorOrType.length()==0)
				return creatorOrType;
				int nullCount = 0;
				StringBuffer newVal = new StringBuffer();
				int len = creatorOrType.length();
				for (int i = 0; i < len; i++)
				{
					char c = creatorOrType.charAt(i);
					if (c == '\0')
					{
						nullCount++;
					}
					else
					{
						newVal.append(c);
					}

				}
				// Each removed NUL becomes a trailing space, so the length is kept: "AB\0\0" gives
				// "AB  ".
				if (nullCount > 0)
				{
					for (int i = 0; i < nullCount; i++)
						newVal.append(' ');
				}
		return newVal.toString();
	}
	
	/**
	 * Checks whether a string can be read by a human. Currently every string is treated as
	 * readable.
	 * @param input human readable String does not checks for encodings. 
	 * @return always <code>true</code>.
	 */
	public static boolean readableStringValue(String input)
	{
		// Always true, whatever the input.
		return true;
	}
}
