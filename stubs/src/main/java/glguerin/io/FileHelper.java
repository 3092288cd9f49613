// Stand-in for the glguerin toolkit, which no registry serves: stream copying.
package glguerin.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper
{
	/** Copies all of in to out through buffer, then closes both, even on failure. */
	public static void writeAllThenClose(InputStream in, OutputStream out, byte[] buffer)
			throws IOException
	{
		try (InputStream source = in; OutputStream target = out)
		{
			int count;
			while ((count = source.read(buffer)) != -1)
				target.write(buffer, 0, count);
		}
	}
}
