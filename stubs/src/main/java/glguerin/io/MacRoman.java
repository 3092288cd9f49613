// Stand-in for the glguerin toolkit, which no registry serves: Mac OS Roman text.
package glguerin.io;

import java.nio.charset.Charset;

public class MacRoman
{
	public static final Charset CHARSET = Charset.forName("x-MacRoman");

	/** The four bytes of an OSType, high byte first, as Mac OS Roman text. */
	public static String getOSTypeString(int osType)
	{
		byte[] bytes = { (byte) (osType >>> 24), (byte) (osType >>> 16), (byte) (osType >>> 8),
				(byte) osType };
		return new String(bytes, CHARSET);
	}
}
