package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.FileGenerator;
import com.seldevia.util.mac.MacFile;
import com.seldevia.util.mac.MacFileFormatException;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderConstants;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;
import com.seldevia.util.mac.appledouble.DmEntryDescriptorID;
import com.seldevia.util.mac.appledouble.DmExtendedFinderInfo;
import com.seldevia.util.mac.appledouble.DmFinderInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Converts between one AppleSingle file and an AppleDouble pair of a data file and a header file.
 * An AppleSingle file is laid out as an AppleDouble header that also holds the data fork (entry
 * 1). State comes from either initialize or convertFromAppleDouble.
 */
public class AppleSingle extends MacSingleFileConvertor
{
	protected static final int MAGIC_NUMBER = 0x00051600;
	protected static final int DATA_FORK_ID = 1;
	/** 2000-01-01 00:00 GMT, the origin of AppleSingle dates, in Java milliseconds. */
	protected static final long DATE_ORIGIN = 946684800000L;

	File m_appleSingleFile;
	/** The AppleSingle file that convertFromAppleDouble wrote, which clearResources deletes. */
	File m_generatedAppleSingle;
	DoubleFilePair m_generatedAppledouble;
	/** The file's name, dates, Finder info and resource fork, in OS 9 AppleDouble form. */
	DmAppleDoubleHeader m_header;
	long m_dataForkOffset;
	int m_dataForkLength;

	/**
	 * Takes the file only when it starts with the AppleSingle magic number and its entries lie
	 * inside it and parse.
	 */
	@Override
	public void initialize(File toConvert, String tempStorePath)
		throws MacFileFormatException
	{
		m_tempPath = tempStorePath;
		DmAppleDoubleHeader parsed;
		try
		{
			RandomAccessFile in = new RandomAccessFile(toConvert, "r");
			try
			{
				if (in.length() < DmAppleDoubleHeaderConstants.s_headerSize || in.readInt() != MAGIC_NUMBER)
					throw new MacFileFormatException("not AppleSingle");
				in.seek(24);
				int entries = in.readUnsignedShort();
				m_dataForkLength = 0;
				for (int i = 0; i < entries; i++)
				{
					int id = in.readInt();
					long offset = in.readInt() & 0xFFFFFFFFL;
					long length = in.readInt() & 0xFFFFFFFFL;
					if (offset + length > in.length())
						throw new MacFileFormatException("AppleSingle entry out of the file");
					if (id == DATA_FORK_ID)
					{
						m_dataForkOffset = offset;
						m_dataForkLength = (int) length;
					}
				}
			}
			finally
			{
				in.close();
			}
			parsed = new DmAppleDoubleHeaderParser().parse(toConvert.getAbsolutePath());
		}
		catch (IOException e)
		{
			throw new MacFileFormatException("broken AppleSingle file");
		}
		m_header = new DmAppleDoubleHeader(true);
		m_header.setFilename(parsed.getFilename());
		m_header.setComment(parsed.getComment());
		m_header.setCreationDate(parsed.getCreationDate());
		m_header.setModificationDate(parsed.getModificationDate());
		m_header.setBackupDate(parsed.getBackupDate());
		m_header.setAccessDate(parsed.getAccessDate());
		// A missing Finder info entry stays zero, which reads back as "????".
		m_header.setFinderInfo(parsed.getFinderInfo() == null ? new DmFinderInfo()
				: parsed.getFinderInfo());
		m_header.setExtendedFinderInfo(parsed.getExtendedFinderInfo() == null
				? new DmExtendedFinderInfo() : parsed.getExtendedFinderInfo());
		m_header.setResourceFork(parsed.getResourceFork());
		m_appleSingleFile = toConvert;
	}

	@Override
	public File getFormattedFile()
	{
		return m_appleSingleFile;
	}

	public int getMacFormatType()
	{
		return MacFile.FORMAT_APPLESINGLE;
	}

	/**
	 * Writes &lt;data file name&gt;.as in the temp path with the name, dates, Finder info and
	 * resource fork of the pair's header, then takes that file as initialize does.
	 */
	public void convertFromAppleDouble(DoubleFilePair pair) throws MacFileFormatException
	{
		clearResources();
		File dataFile = pair.getDataFile();
		File outFile = FileGenerator.generateTempFile(dataFile.getName() + ".as", m_tempPath);
		m_generatedAppleSingle = outFile;
		try
		{
			DmAppleDoubleHeader header = readAppleDoubleHeader(pair);
			byte[] name = header.getFilename().getBytes();
			byte[] resourceFork = header.getResourceFork();
			int[] ids = { DmEntryDescriptorID.s_filenameID, DmEntryDescriptorID.s_datesID,
					DmEntryDescriptorID.s_finderID, DmEntryDescriptorID.s_resourceForkID, DATA_FORK_ID };
			long[] lengths = { name.length, DmAppleDoubleHeaderConstants.s_datesLength,
					DmAppleDoubleHeaderConstants.s_finderLength, resourceFork.length, dataFile.length() };
			DataOutputStream out = new DataOutputStream(new FileOutputStream(outFile));
			out.writeInt(MAGIC_NUMBER);
			out.writeInt(DmAppleDoubleHeaderConstants.s_versionNumber);
			out.write(new byte[16]);
			out.writeShort(ids.length);
			long offset = DmAppleDoubleHeaderConstants.s_headerSize
					+ DmAppleDoubleHeaderConstants.s_descriptorEntryLength * ids.length;
			for (int i = 0; i < ids.length; i++)
			{
				out.writeInt(ids[i]);
				out.writeInt((int) offset);
				out.writeInt((int) lengths[i]);
				offset += lengths[i];
			}
			out.write(name);
			writeDate(out, header.getCreationDate());
			writeDate(out, header.getModificationDate());
			writeDate(out, header.getBackupDate());
			writeDate(out, header.getAccessDate());
			header.getFinderInfo().write(out);
			header.getExtendedFinderInfo().write(out);
			out.write(resourceFork);
			Files.copy(dataFile.toPath(), out);
			out.close();
		}
		catch (IOException e)
		{
			throw new MacFileFormatException("Cannot write AppleSingle file: " + e.getMessage());
		}
		initialize(outFile, m_tempPath);
	}

	/** Seconds since 2000-01-01 00:00 GMT; an unknown date is 0x80000000. */
	private static void writeDate(DataOutputStream out, Calendar date) throws IOException
	{
		out.writeInt(date == null ? Integer.MIN_VALUE
				: (int) Math.floorDiv(date.getTimeInMillis() - DATE_ORIGIN, 1000L));
	}

	/**
	 * Writes the data fork as a data file named after the stored name, and an OS 9 header with
	 * the rest, both in the temp path. The pair is kept so that clearResources deletes it.
	 */
	public DoubleFilePair convertToAppleDouble(boolean nullResources)
	{
		if (m_header == null)
			throw new IllegalStateException("Not initialized");
		try
		{
			byte[] dataFork = new byte[m_dataForkLength];
			RandomAccessFile in = new RandomAccessFile(m_appleSingleFile, "r");
			in.seek(m_dataForkOffset);
			in.readFully(dataFork);
			in.close();
			m_generatedAppledouble = writeAppleDoublePair(m_header, dataFork);
			return m_generatedAppledouble;
		}
		catch (IOException e)
		{
			throw new RuntimeException("can not split the AppleSingle file");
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
	 * Deletes the AppleSingle file that convertFromAppleDouble wrote (one given to initialize is
	 * the caller's and stays) and the AppleDouble pair made from it. Failed deletions are ignored
	 * and true is always returned.
	 */
	public boolean clearResources()
	{
		if (m_generatedAppleSingle != null && m_generatedAppleSingle.exists() == true)
		{
			m_generatedAppleSingle.delete();
		}
		if (m_generatedAppledouble != null)
		{
			m_generatedAppledouble.clearResources();
		}

		return true;
	}

}
