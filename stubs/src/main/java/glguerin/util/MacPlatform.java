// Stand-in for the glguerin toolkit, which no registry serves: facts about the Mac platform.
package glguerin.util;

import glguerin.io.MacRoman;

public class MacPlatform
{
	public static String getOSTypeString(int osType)
	{
		return MacRoman.getOSTypeString(osType);
	}

	/** There is no JDirect here. */
	public static int getJDirectVersion()
	{
		return 0;
	}
}
