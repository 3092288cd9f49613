package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.FileGenerator;
import com.seldevia.util.mac.MacFile;
import com.seldevia.util.mac.MacFileFormatException;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmExtendedFinderInfo;
import com.seldevia.util.mac.appledouble.DmFinderInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/**
 * An implementation of the Macintosh BinHex(r) 4.0 Format. Note:
 * BinHex(r), is a registered trademark of Apple
 * Computer, Inc.
 *  
 * Converts between one BinHex 4.0 text file and an AppleDouble pair. State comes from either
 * initialize or convertFromAppleDouble.
 */
public class BinHex extends MacSingleFileConvertor
{
	/** The start of the marker line; other encoders write other words after it. */
	protected static final String MARKER = "(This file must be converted";
	/** The 64 characters of the encoding, value 0 to 63 in order. */
	protected static final String ALPHABET =
		"!\"#$%&'()*+,-012345689@ABCDEFGHIJKLMNPQRSTUVXYZ[`abcdefhijklmpqr";
	protected static final int RUN_MARKER = 0x90;
	/** Only this much of the start of a file is searched for the marker line. */
	protected static final int MARKER_SEARCH_LENGTH = 64 * 1024;
	protected static final int LINE_LENGTH = 64;
	/** Names are stored in the Mac OS Roman charset. */
	protected static final Charset MAC_ROMAN = Charset.forName("x-MacRoman");

	File m_binHexFile;
	/** The BinHex file that convertFromAppleDouble wrote, which clearResources deletes. */
	File m_generatedBinHex;
	DoubleFilePair m_generatedAppledouble;
	/** The stored name, the file's dates, Finder info and resource fork, in OS 9 form. */
	DmAppleDoubleHeader m_header;
	byte[] m_dataFork;

	/**
	 * Takes the file only when the marker line is followed by a ':'-delimited body whose header,
	 * data fork and resource fork CRCs match. The dates are the file's last-modified time.
	 */
	@Override
	public void initialize(File formatedResources, String tempStorePath)
		throws MacFileFormatException
	{
		m_tempPath = tempStorePath;
		ByteBuffer unpacked;
		try
		{
			unpacked = ByteBuffer.wrap(unpack(decode(readBody(formatedResources))));
		}
		catch (IOException e)
		{
			throw new MacFileFormatException("not BinHex: " + e.getMessage());
		}
		try
		{
			// name length, name, version, type, creator, flags and the two fork lengths
			ByteBuffer fields = ByteBuffer.wrap(checkedPart(unpacked, (unpacked.get(0) & 0xFF) + 20));
			byte[] name = new byte[fields.get() & 0xFF];
			fields.get(name);
			fields.get();
			DmFinderInfo finderInfo = new DmFinderInfo();
			finderInfo.setFileType(fields.getInt());
			finderInfo.setCreator(fields.getInt());
			finderInfo.setFlags(fields.getShort());
			int dataLength = fields.getInt();
			int resourceLength = fields.getInt();
			m_dataFork = checkedPart(unpacked, dataLength);
			byte[] resourceFork = checkedPart(unpacked, resourceLength);

			m_header = new DmAppleDoubleHeader(true);
			m_header.setFilename(new String(name, MAC_ROMAN));
			Calendar modified = Calendar.getInstance();
			modified.setTimeInMillis(formatedResources.lastModified());
			m_header.setCreationDate(modified);
			m_header.setModificationDate(modified);
			m_header.setFinderInfo(finderInfo);
			m_header.setExtendedFinderInfo(new DmExtendedFinderInfo());
			m_header.setResourceFork(resourceFork);
			m_binHexFile = formatedResources;
		}
		catch (BufferUnderflowException | IndexOutOfBoundsException e)
		{
			throw new MacFileFormatException("BinHex file ends early");
		}
	}

	/** The text between the two ':' that follow the marker line. */
	private static String readBody(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		String start = new String(in.readNBytes(MARKER_SEARCH_LENGTH), StandardCharsets.ISO_8859_1);
		in.close();
		int marker = start.indexOf(MARKER);
		if (marker == -1)
			throw new IOException("no marker line");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		int begin = text.indexOf(':', marker);
		int end = begin == -1 ? -1 : text.indexOf(':', begin + 1);
		if (end == -1)
			throw new IOException("no ':'-delimited body");
		return text.substring(begin + 1, end);
	}

	/** Six bits a character; line breaks, tabs and spaces are skipped. */
	private static byte[] decode(String body) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		for (char c : body.toCharArray())
		{
			if (c == '\r' || c == '\n' || c == '\t' || c == ' ')
				continue;
			int value = ALPHABET.indexOf(c);
			if (value == -1)
				throw new IOException("not a BinHex character: " + c);
			bits = (bits << 6) | value;
			count += 6;
			if (count >= 8)
			{
				count -= 8;
				out.write(bits >> count);
				bits &= (1 << count) - 1;
			}
		}
		return out.toByteArray();
	}

	private static String encode(byte[] bytes)
	{
		StringBuilder text = new StringBuilder();
		int bits = 0;
		int count = 0;
		for (byte b : bytes)
		{
			bits = (bits << 8) | (b & 0xFF);
			count += 8;
			while (count >= 6)
			{
				count -= 6;
				text.append(ALPHABET.charAt(bits >> count));
				bits &= (1 << count) - 1;
			}
		}
		if (count > 0)
			text.append(ALPHABET.charAt(bits << (6 - count)));
		return text.toString();
	}

	/** Undoes the run-length step: b 0x90 n is b n times in all, 0x90 0x00 is one 0x90. */
	private static byte[] unpack(byte[] packed) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int last = 0;
		for (int i = 0; i < packed.length; i++)
		{
			int b = packed[i] & 0xFF;
			if (b != RUN_MARKER)
			{
				out.write(last = b);
				continue;
			}
			if (++i == packed.length)
				throw new IOException("run cut short");
			int count = packed[i] & 0xFF;
			if (count == 0)
				out.write(last = RUN_MARKER);
			for (int j = 1; j < count; j++)
				out.write(last);
		}
		return out.toByteArray();
	}

	/** Runs are left unpacked; only each 0x90 byte is written as 0x90 0x00. */
	private static byte[] pack(byte[] bytes)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : bytes)
		{
			out.write(b);
			if ((b & 0xFF) == RUN_MARKER)
				out.write(0);
		}
		return out.toByteArray();
	}

	/** The next length bytes, checked against the CRC that follows them. */
	private static byte[] checkedPart(ByteBuffer unpacked, int length) throws MacFileFormatException
	{
		if (length < 0 || length > unpacked.remaining() - 2)
			throw new MacFileFormatException("BinHex file ends early");
		byte[] part = new byte[length];
		unpacked.get(part);
		if ((unpacked.getShort() & 0xFFFF) != crc(part))
			throw new MacFileFormatException("BinHex CRC does not match");
		return part;
	}

	/** CRC-16/XMODEM: polynomial 0x1021, start 0. */
	private static int crc(byte[] bytes)
	{
		int crc = 0;
		for (byte b : bytes)
		{
			crc ^= (b & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	@Override
	public File getFormattedFile()
	{
		return m_binHexFile;
	}

	public int getMacFormatType()
	{
		return MacFile.FORMAT_BINHEX;
	}

	/**
	 * Writes &lt;data file name&gt;.hqx in the temp path with the name, Finder info and resource
	 * fork of the pair's header, then takes that file as initialize does.
	 */
	public void convertFromAppleDouble(DoubleFilePair doublePair) throws MacFileFormatException
	{
		clearResources();
		File dataFile = doublePair.getDataFile();
		File outFile = FileGenerator.generateTempFile(dataFile.getName() + ".hqx", m_tempPath);
		m_generatedBinHex = outFile;
		try
		{
			DmAppleDoubleHeader header = readAppleDoubleHeader(doublePair);
			byte[] name = header.getFilename().getBytes(MAC_ROMAN);
			name = Arrays.copyOf(name, Math.min(name.length, 63));
			byte[] dataFork = Files.readAllBytes(dataFile.toPath());
			byte[] resourceFork = header.getResourceFork();
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(fields);
			out.writeByte(name.length);
			out.write(name);
			out.writeByte(0);
			out.writeInt(header.getFinderInfo().getFileType());
			out.writeInt(header.getFinderInfo().getCreator());
			out.writeShort(header.getFinderInfo().getFlags());
			out.writeInt(dataFork.length);
			out.writeInt(resourceFork.length);
			ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
			for (byte[] part : new byte[][] { fields.toByteArray(), dataFork, resourceFork })
			{
				int crc = crc(part);
				unpacked.write(part);
				unpacked.write(crc >> 8);
				unpacked.write(crc);
			}
			String body = ":" + encode(pack(unpacked.toByteArray())) + ":";
			StringBuilder text = new StringBuilder(MARKER + " with BinHex 4.0)\n\n");
			for (int i = 0; i < body.length(); i += LINE_LENGTH)
				text.append(body, i, Math.min(body.length(), i + LINE_LENGTH)).append('\n');
			Files.write(outFile.toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
		catch (IOException e)
		{
			throw new MacFileFormatException("Cannot write BinHex file: " + e.getMessage());
		}
		initialize(outFile, m_tempPath);
	}

	/**
	 * Writes the data fork as a data file named after the stored name, and an OS 9 header with
	 * the rest, both in the temp path. The pair is kept so that clearResources deletes it.
	 */
	public DoubleFilePair convertToAppleDouble(boolean includeEmptyForkFile)
	{
		if (m_header == null)
			throw new IllegalStateException("Not initialized");
		try
		{
			m_generatedAppledouble = writeAppleDoublePair(m_header, m_dataFork);
			return m_generatedAppledouble;
		}
		catch (IOException e)
		{
			throw new RuntimeException("can not split the BinHex file");
		}
	}

	public boolean hasResourceFork()
	{
		return m_header.getResourceFork().length > 0;
	}

	public String getMacFileType()
	{
		return m_header.getFinderInfo().getOSFileTypeString();
	}

	public String getCreatorType()
	{
		return m_header.getFinderInfo().getOSCreatorString();
	}

	public String getExtension()
	{
		return NonMac.getExtension(m_header.getFilename());
	}

	/**
	 * Deletes the BinHex file that convertFromAppleDouble wrote (one given to initialize is the
	 * caller's and stays) and the AppleDouble pair made from it. A failed delete is ignored and
	 * true is always returned.
	 */
	public boolean clearResources()
	{
		if (m_generatedBinHex != null && m_generatedBinHex.exists() == true)
		{
			m_generatedBinHex.delete();
		}
		if (m_generatedAppledouble != null)
		{
			m_generatedAppledouble.clearResources();
		}

		return true;
	}

}
