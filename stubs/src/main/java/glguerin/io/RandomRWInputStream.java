// Stand-in for the glguerin toolkit, which no registry serves: reads a RandomRW from where it
// stands.
package glguerin.io;

import java.io.IOException;
import java.io.InputStream;

public class RandomRWInputStream extends InputStream
{
	private final RandomRW m_source;

	public RandomRWInputStream(RandomRW source)
	{
		m_source = source;
	}

	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
	}

	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		return m_source.read(buffer, offset, count);
	}

	public void close() throws IOException
	{
		m_source.close();
	}
}
