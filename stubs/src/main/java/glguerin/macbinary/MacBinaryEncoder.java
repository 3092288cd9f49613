// Stand-in for the glguerin toolkit, which no registry serves: writes a MacBinary I, II or III file
// from a FileInfo and the two forks.
package glguerin.macbinary;

import glguerin.io.FileInfo;
import glguerin.io.MacRoman;
import glguerin.io.RandomRW;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacBinaryEncoder
{
	private int m_format = 3;
	private final RandomRW[] m_pieces = new RandomRW[3];
	private FileInfo m_info;

	/** 1, 2 or 3; any other value writes MacBinary III. */
	public void setFormat(int format)
	{
		m_format = format;
	}

	/** Piece 1 is the data fork, piece 2 the resource fork. */
	public void setPiece(int which, RandomRW piece)
	{
		m_pieces[which] = piece;
	}

	public void setFileInfo(FileInfo info)
	{
		m_info = info;
	}

	/** The whole encoded file, built in memory; the pieces are closed after reading. */
	public InputStream getEncodedStream() throws IOException
	{
		byte[] data = readAll(m_pieces[1]);
		byte[] resource = readAll(m_pieces[2]);
		byte[] header = new byte[MacBinaryHeader.SIZE];
		byte[] name = m_info.getLeafName().getBytes(MacRoman.CHARSET);
		header[1] = (byte) Math.min(name.length, 63);
		System.arraycopy(name, 0, header, 2, header[1]);
		putInt(header, 65, m_info.getFileType());
		putInt(header, 69, m_info.getFileCreator());
		header[73] = (byte) (m_info.getFinderFlags() >> 8);
		putInt(header, 83, data.length);
		putInt(header, 87, resource.length);
		putInt(header, 91, toMacTime(m_info.getTimeCreated()));
		putInt(header, 95, toMacTime(m_info.getTimeModified()));
		if (m_format != 1)
		{
			header[101] = (byte) m_info.getFinderFlags();
			if (m_format != 2)
				System.arraycopy("mBIN".getBytes(MacRoman.CHARSET), 0, header, 102, 4);
			header[122] = (byte) (m_format == 2 ? 0x81 : 0x82);
			header[123] = (byte) 0x81;
			int crc = MacBinaryHeader.crc(header, 0, 124);
			header[124] = (byte) (crc >> 8);
			header[125] = (byte) crc;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		out.write(data);
		out.write(new byte[(int) (MacBinaryHeader.padded(data.length) - data.length)]);
		out.write(resource);
		out.write(new byte[(int) (MacBinaryHeader.padded(resource.length) - resource.length)]);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static byte[] readAll(RandomRW piece) throws IOException
	{
		if (piece == null)
			return new byte[0];
		byte[] bytes = new byte[(int) piece.length()];
		piece.seek(0);
		int done = 0;
		for (int count; done < bytes.length
				&& (count = piece.read(bytes, done, bytes.length - done)) != -1;)
			done += count;
		piece.close();
		if (done < bytes.length)
			throw new IOException("Fork ended early");
		return bytes;
	}

	private static int toMacTime(long javaMillis)
	{
		return (int) (javaMillis / 1000L + MacBinaryHeader.MAC_EPOCH_OFFSET);
	}

	private static void putInt(byte[] bytes, int offset, int value)
	{
		for (int i = 0; i < 4; i++)
			bytes[offset + i] = (byte) (value >>> (24 - 8 * i));
	}
}
