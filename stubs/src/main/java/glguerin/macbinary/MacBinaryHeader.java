// Stand-in for the glguerin toolkit, which no registry serves: the 128-byte header of a MacBinary
// I, II or III file.
package glguerin.macbinary;

import glguerin.io.MacRoman;

public class MacBinaryHeader
{
	/** Seconds from 1904-01-01, the Mac epoch, to 1970-01-01. */
	static final long MAC_EPOCH_OFFSET = 2082844800L;

	static final int SIZE = 128;

	private final byte[] m_bytes;

	private String m_leafName = "";

	public MacBinaryHeader(byte[] bytes)
	{
		if (bytes.length < SIZE)
			throw new IllegalArgumentException("A MacBinary header has 128 bytes");
		m_bytes = bytes.clone();
	}

	/** Reads the leaf name, as Mac OS Roman text. */
	public void loadNameAndEncoding()
	{
		int length = Math.min(m_bytes[1] & 0xFF, 63);
		m_leafName = new String(m_bytes, 2, length, MacRoman.CHARSET);
	}

	public String getLeafName()
	{
		return m_leafName;
	}

	/**
	 * 3, 2 or 1 for a MacBinary III, II or I header, 0 for anything else. The stand-in applies the
	 * same rules whether strict or not.
	 */
	public int checkFormat(boolean strict)
	{
		int nameLength = m_bytes[1] & 0xFF;
		if (m_bytes[0] != 0 || m_bytes[74] != 0 || m_bytes[82] != 0 || nameLength < 1
				|| nameLength > 63 || getForkLength(false) > 0x7FFFFF
				|| getForkLength(true) > 0x7FFFFF)
			return 0;
		boolean crcMatches = crc(m_bytes, 0, 124) == getShort(124);
		if (crcMatches && "mBIN".equals(MacRoman.getOSTypeString(getInt(102))))
			return 3;
		if (crcMatches)
			return 2;
		for (int i = 99; i <= 125; i++)
			if (m_bytes[i] != 0)
				return 0;
		return 1;
	}

	public int getFileType()
	{
		return getInt(65);
	}

	public int getFileCreator()
	{
		return getInt(69);
	}

	/** High byte from offset 73, low byte from offset 101 (zero in MacBinary I). */
	public int getFinderFlags()
	{
		return ((m_bytes[73] & 0xFF) << 8) | (m_bytes[101] & 0xFF);
	}

	/** The resource fork's length when resFork is true, else the data fork's. */
	public long getForkLength(boolean resFork)
	{
		return getInt(resFork ? 87 : 83) & 0xFFFFFFFFL;
	}

	public long getTimeCreated()
	{
		return toJavaTime(getInt(91));
	}

	public long getTimeModified()
	{
		return toJavaTime(getInt(95));
	}

	/** Where the data fork starts: after the header and the padded secondary header. */
	long getDataForkOffset()
	{
		return SIZE + padded(getShort(120));
	}

	static long padded(long length)
	{
		return (length + SIZE - 1) / SIZE * SIZE;
	}

	private static long toJavaTime(int macSeconds)
	{
		return ((macSeconds & 0xFFFFFFFFL) - MAC_EPOCH_OFFSET) * 1000L;
	}

	private int getInt(int offset)
	{
		return (getShort(offset) << 16) | getShort(offset + 2);
	}

	private int getShort(int offset)
	{
		return ((m_bytes[offset] & 0xFF) << 8) | (m_bytes[offset + 1] & 0xFF);
	}

	/** CRC-16/XMODEM: polynomial 0x1021, start 0, no reflection. */
	static int crc(byte[] bytes, int offset, int count)
	{
		int crc = 0;
		for (int i = offset; i < offset + count; i++)
		{
			crc ^= (bytes[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}
}
