// Stand-in for the glguerin toolkit, which no registry serves: reads the header and the forks of a
// MacBinary file.
package glguerin.macbinary;

import glguerin.io.RandomRW;

import java.io.IOException;

public class MacBinaryPiecer
{
	private final RandomRW m_file;
	private final boolean m_strict;
	private MacBinaryHeader m_header;

	/** When strict, a file that is not MacBinary I, II or III is refused. */
	public MacBinaryPiecer(RandomRW file, boolean strict)
	{
		m_file = file;
		m_strict = strict;
	}

	public MacBinaryHeader getHeader() throws IOException
	{
		if (m_header == null)
		{
			byte[] bytes = new byte[MacBinaryHeader.SIZE];
			m_file.seek(0);
			if (m_file.read(bytes, 0, bytes.length) != bytes.length)
				throw new IOException("No MacBinary header");
			MacBinaryHeader header = new MacBinaryHeader(bytes);
			if (m_strict && header.checkFormat(true) == 0)
				throw new IOException("Not a MacBinary file");
			header.loadNameAndEncoding();
			m_header = header;
		}
		return m_header;
	}

	/** The resource fork when resFork is true, else the data fork, read from the start. */
	public RandomRW getForkPiece(boolean resFork) throws IOException
	{
		MacBinaryHeader header = getHeader();
		long start = header.getDataForkOffset();
		if (resFork)
			start += MacBinaryHeader.padded(header.getForkLength(false));
		return new Piece(start, header.getForkLength(resFork));
	}

	/** A view of one fork. Closing it leaves the shared file open for the other fork. */
	private class Piece implements RandomRW
	{
		private final long m_start;
		private final long m_length;
		private long m_position;

		Piece(long start, long length)
		{
			m_start = start;
			m_length = length;
		}

		public long length()
		{
			return m_length;
		}

		public void seek(long position)
		{
			m_position = position;
		}

		public int read(byte[] buffer, int offset, int count) throws IOException
		{
			if (m_position >= m_length)
				return -1;
			m_file.seek(m_start + m_position);
			int done = m_file.read(buffer, offset, (int) Math.min(count, m_length - m_position));
			if (done > 0)
				m_position += done;
			return done;
		}

		public int read(byte[] buffer) throws IOException
		{
			return read(buffer, 0, buffer.length);
		}

		public void close()
		{
		}
	}
}
