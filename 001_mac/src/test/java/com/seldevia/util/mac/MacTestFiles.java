/*
 * Builds MacBinary, AppleSingle and AppleDouble header files on disk for the tests, each stamped
 * with CREATED, MODIFIED and FLAGS so readers can be checked against fixed values. MacBinary and
 * AppleSingle layouts are written byte by byte here with big-endian integers. AppleDouble headers
 * are written through DmAppleDoubleHeader, and parse reads any header back through
 * DmAppleDoubleHeaderParser. write and read are whole-file helpers the other tests use throughout.
 */
package com.seldevia.util.mac;

import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;
import com.seldevia.util.mac.appledouble.DmExtendedFinderInfo;
import com.seldevia.util.mac.appledouble.DmFinderInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

/**
 * Makes the tests' input files byte by byte from the format facts, independently of the code
 * under test.
 */
public class MacTestFiles
{
	/** 2020-02-03 04:05:06 GMT and a day later, in whole seconds. */
	public static final long CREATED = 1580702706000L;
	public static final long MODIFIED = CREATED + 86400000L;
	public static final int FLAGS = 0x2100;

	public static File write(File file, byte[] bytes) throws IOException
	{
		Files.write(file.toPath(), bytes);
		return file;
	}

	public static byte[] read(File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}

	/** A MacBinary I, II or III file with the given forks, CREATED, MODIFIED and FLAGS. */
	public static File macBinary(File file, int version, String name, String type, String creator,
			byte[] data, byte[] resource) throws IOException
	{
		// The 128-byte header holds the name length at 1, the name from 2, type at 65, creator at
		// 69, the high flag byte at 73, fork lengths at 83 and 87, and dates at 91 and 95; the
		// name must end before 65, so it can be at most 63 bytes.
		byte[] header = new byte[128];
		header[1] = (byte) name.length();
		put(header, 2, name.getBytes(StandardCharsets.US_ASCII));
		put(header, 65, type.getBytes(StandardCharsets.US_ASCII));
		put(header, 69, creator.getBytes(StandardCharsets.US_ASCII));
		// FLAGS 0x2100 splits into 0x21 here and 0x00 at 101, and the low byte is written only
		// from version 2.
		header[73] = (byte) (FLAGS >> 8);
		putInt(header, 83, data.length);
		putInt(header, 87, resource.length);
		putInt(header, 91, (int) (CREATED / 1000 + 2082844800L));
		putInt(header, 95, (int) (MODIFIED / 1000 + 2082844800L));
		if (version > 1)
		{
			header[101] = (byte) FLAGS;
			if (version == 3)
				put(header, 102, "mBIN".getBytes(StandardCharsets.US_ASCII));
			// 0x7F plus the version gives 0x81 for II and 0x82 for III.
			header[122] = (byte) (0x7F + version);
			header[123] = (byte) 0x81;
			// CRC of bytes 0 to 123, stored high byte first at 124; version 1 leaves bytes 101 to
			// 125 zero and has no CRC.
			int crc = crc(header, 124);
			header[124] = (byte) (crc >> 8);
			header[125] = (byte) crc;
		}
		// Each fork is padded to whole 128-byte blocks, so DATA's 26 bytes and RESOURCE's 300 give
		// 128 + 128 + 384 = 640 bytes.
		byte[] bytes = new byte[128 + padded(data.length) + padded(resource.length)];
		put(bytes, 0, header);
		put(bytes, 128, data);
		put(bytes, 128 + padded(data.length), resource);
		return write(file, bytes);
	}

	/**
	 * An AppleSingle file whose entries come in the order of ids: 1 data fork, 2 resource fork,
	 * 3 real name, 8 dates (CREATED, MODIFIED, two unknown), 9 Finder info.
	 */
	public static File appleSingle(File file, String name, String type, String creator,
			byte[] data, byte[] resource, int... ids) throws IOException
	{
		// 32 bytes of Finder info: a 4-byte type, a 4-byte creator, the flags, then zeros; type
		// and creator must each be 4 ASCII bytes or the flags move.
		ByteBuffer finderInfo = ByteBuffer.allocate(32).put(type.getBytes(StandardCharsets.US_ASCII))
				.put(creator.getBytes(StandardCharsets.US_ASCII)).putShort((short) FLAGS);
		ByteBuffer dates = ByteBuffer.allocate(16).putInt((int) ((CREATED - 946684800000L) / 1000))
				.putInt((int) ((MODIFIED - 946684800000L) / 1000)).putInt(0x80000000)
				.putInt(0x80000000);
		// Every id passed must be one of these five keys, since entries.get finds nothing for any
		// other.
		Map<Integer, byte[]> entries = Map.of(1, data, 2, resource,
				3, name.getBytes(StandardCharsets.US_ASCII), 8, dates.array(), 9, finderInfo.array());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x00051600);
		out.writeInt(0x00020000);
		out.write(new byte[16]);
		out.writeShort(ids.length);
		// Entry bodies start after the 26-byte fixed part (4 + 4 + 16 + 2) and 12 bytes per
		// descriptor, so five ids give 86.
		int offset = 26 + 12 * ids.length;
		for (int id : ids)
		{
			out.writeInt(id);
			out.writeInt(offset);
			out.writeInt(entries.get(id).length);
			offset += entries.get(id).length;
		}
		// Bodies follow in the same order as the descriptors, so each running offset points at its
		// own entry.
		for (int id : ids)
			out.write(entries.get(id));
		return write(file, bytes.toByteArray());
	}

	/** An AppleDouble header of the given form with CREATED, MODIFIED and FLAGS. */
	public static File appleDoubleHeader(File file, boolean os9, String name, String type,
			String creator, byte[] resource) throws IOException
	{
		DmAppleDoubleHeader header = new DmAppleDoubleHeader(os9);
		header.setFilename(name);
		header.setCreationDate(calendar(CREATED));
		header.setModificationDate(calendar(MODIFIED));
		DmFinderInfo finderInfo = new DmFinderInfo();
		finderInfo.setFileType(type);
		finderInfo.setCreator(creator);
		finderInfo.setFlags((short) FLAGS);
		header.setFinderInfo(finderInfo);
		header.setExtendedFinderInfo(new DmExtendedFinderInfo());
		header.setResourceFork(resource);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			header.write(out);
		}
		return file;
	}

	public static DmAppleDoubleHeader parse(File header) throws IOException
	{
		return new DmAppleDoubleHeaderParser().parse(header.getAbsolutePath());
	}

	public static Calendar calendar(long millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	/**
	 * Bitwise CRC-16, most significant bit first, with polynomial 0x1021 and a start value of 0,
	 * kept to 16 bits at the end.
	 */
	public static int crc(byte[] bytes, int count)
	{
		int crc = 0;
		for (int i = 0; i < count; i++)
		{
			crc ^= (bytes[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	/**
	 * Rounds up to a multiple of 128: 0 stays 0, 26 gives 128, 300 gives 384.
	 */
	private static int padded(int length)
	{
		return (length + 127) / 128 * 128;
	}

	private static void put(byte[] target, int offset, byte[] source)
	{
		System.arraycopy(source, 0, target, offset, source.length);
	}

	/**
	 * Stores the int high byte first.
	 */
	private static void putInt(byte[] target, int offset, int value)
	{
		put(target, offset, new byte[] { (byte) (value >> 24), (byte) (value >> 16),
				(byte) (value >> 8), (byte) value });
	}
}
