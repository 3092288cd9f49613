package com.seldevia.util.mac.appledouble;

import glguerin.io.MacRoman;

import java.awt.Point;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *
 * Container class for Macintosh Apple Double Finder FInfo information.
 * Should only be used by AppleDouble format classes.
 */
public class DmFinderInfo
{
	/**
	 * The fields mirror the 16-byte FInfo record in stream order: type (4), creator (4), flags
	 * (2), location x then y (2 each), folder (2).
	 */
	private int m_fileType;
	private int m_creator;
	private short m_flags = 0;
	private Point m_location = new Point(0,0);
	private short m_folder = 0;



	/**
	 * Constructor.
	 */
	public DmFinderInfo()
	{
	}

	/**
	 * Constructor
	 * @param raFile	An open RndAccessFile
	 * @param fiDesc	Pointer to the finder info
	 * @exception 		IOException
	 */
	public DmFinderInfo(RandomAccessFile raFile, DmEntryDescriptor fiDesc)
		throws IOException
	{
		// move to Finder info section
		raFile.seek(0);

		// seek byte offset
		raFile.seek(fiDesc.getOffset());

		//read the fields
		m_fileType = raFile.readInt();
		// Reads are big-endian and must stay in this order, matching both write methods. A record
		// cut short throws EOFException.
		m_creator = raFile.readInt();
		m_flags = raFile.readShort();
		// Java evaluates arguments left to right, so the first short read becomes x and the second
		// becomes y.
		m_location = new Point(raFile.readShort(),raFile.readShort());
		m_folder = raFile.readShort();
	}

	/**
	 * Save the finderinfo to the raFile at its current position. Does not handle
	 * problems that occer by writing to the file along thw way.
	 *
	 * @param raFile	An open RndAccessFile.
	 * @exception		IOException
	 */
	public void write(RandomAccessFile raFile)
		throws IOException
	{
		// The order must match the constructor's reads, or a saved record will not read back.
		// writeShort keeps only the low 16 bits, so location values outside the short range wrap.
		raFile.writeInt(m_fileType);
		raFile.writeInt(m_creator);
		raFile.writeShort(m_flags);
		raFile.writeShort(m_location.x);
		raFile.writeShort(m_location.y);
		raFile.writeShort(m_folder);
	}

	/**
	 * Writes the data out to the <code>DataOutputStream</code>.
	 *
	 * @param out	The DataOutputStream to write the data to.
	 * @throws IOException if an I/O error occurs.
	 */
	public void write(DataOutputStream out)
		throws IOException
	{
		// This uses the same layout as the RandomAccessFile version; change the two together.
		out.writeInt(m_fileType);
		out.writeInt(m_creator);
		out.writeShort(m_flags);
		out.writeShort(m_location.x);
		out.writeShort(m_location.y);
		out.writeShort(m_folder);
	}


	/**
	 * Returns the file type as a string.
	 */
	public String getOSFileTypeString()
	{
		// Zero means no type was set and is shown as "????" instead of four zero characters.
		if (m_fileType == 0)
		{
			return "????";
		}
		return MacRoman.getOSTypeString(m_fileType);
	}

	/**
	 * Returns the fileTYpe as an int.
	 * @return int Mac OS Type flag
	 */
	public int getFileType()
	{
		return m_fileType;
	}

	/**
	 * Set the File type for the header.
	 * The file type FLAG String is converted with the getMacRoman() method.
	 * A null type is stored as "????".
	 *
	 * @see getMacRoman
	 * @param type	The file type flag string.
	 */
	public void setFileType(String type)
	{
		// A null type stores the packed form of "????", not zero.
		if (type==null) type="????";
		// Example: "AB" packs right-aligned to 0x00004142, and "" packs to 0.
		m_fileType = DmFinderInfo.getMacRoman(type);
	}

	/**
	 * Set the File type for the header.
	 *
	 * @param type	A Mac OS Type flag as an int.
	 */
	public void setFileType(int type)
	{
		m_fileType = type;
	}


	/**
		 * Returns the creator as a String.
		 */
		public String getOSCreatorString()
		{
			if (m_creator == 0)
			{
				return "????";
			}
			return MacRoman.getOSTypeString(m_creator);
		}

	/**
	 * Returns the creator as a int.
	 * @return int Mac OS Typpe Flag
	 */
	public int getCreator()
	{
		return m_creator;
	}

	/**
	 * Set the Creator for the header.
	 * The file creator FLAG String is converted with the getMacRoman() method.
	 * A null creator is stored as "????".
	 *
	 * @see getMacRoman
	 * @param creator	The creator flag string.
	 */
	public void setCreator(String creator)
	{
		if (creator==null) creator="????";
		m_creator = DmFinderInfo.getMacRoman(creator);
	}


	/**
	 * Set the Creator for the header.
	 *
	 * @param creator	A Mac OS Type flag as an int.
	 */
	public void setCreator(int creator)
	{
		m_creator = creator;
	}

	/**
	 * Returns the flags as a short.
	 * @return short mac flag
	 */
	public short getFlags()
	{
		return m_flags;
	}

	/**
	 * Set the flag for this resource file.
	 *
	 * @param short Macintosh flag for this resource file.
	 */
	public void setFlags(short flags)
	{
		m_flags = flags;
	}


	/**
	 * Returns the finder location as a Point.
	 * @return java.awt.Point
	 */
	public Point getLocation()
	{
		// This returns the stored Point itself, so changes the caller makes to it change this
		// record.
		return m_location;
	}

	/**
	 * Sets the Finder location of this file.
	 * @param location	java.awt.Point
	 */
	public void setLocation(Point location)
	{
		// The reference is stored as given. A null location makes both write methods throw
		// NullPointerException.
		m_location = location;
	}

	/**
	 * Returns the Finder folder for this resource file.
	 * @return short mac flag
	 */
	public short getFolder()
	{
		return m_folder;
	}

	/**
	 * Set fthe Finder Folder for this
	 * @param short mac folder flag
	 */
	public void setFolder(short folder)
	{
		m_folder = folder;
	}

	/**
	 * Packs up to the first four characters of the flag into an int.
	 * The low byte of each character is used; shorter flags are
	 * right-aligned, so missing leading bytes are zero.
	 *
	 * @param flag	The flag string.
	 * @return int Mac OS Type value
	 */
	public static int getMacRoman(String flag)
	{
		// A null flag throws NullPointerException. The String setters replace null with "????"
		// before calling this.
		byte [] bData = new byte[4];

		int value = 0;
		// The length counts chars, not bytes. Empty input returns 0, and input longer than four
		// chars keeps only the first four.
		int length = flag.length();
		if (length > 0)
		{
			// at most four characters are used.
			if (length > 4) length = 4;
			//  copy characters.
			flag.getBytes(0,length,bData,4-length);
			value = bytesToInt(bData);
		}

		return value;
	}


	/**
	 * Converts bytes to in int.
	 * private help method.
	 */
	private static int bytesToInt(byte [] b)
	{
		// The first byte ends up in the high byte. Example: {0x41,0x42,0x43,0x44} gives
		// 0x41424344.
		int max = b.length;
		if (max > 4)
		{
			max = 4;
		}

		int val = 0;
		for (int i = 0; i<max; i++)
		{
			if (i > 0)
			{
				val <<= 8;
			}
			// The mask stops a negative byte from sign-extending into the higher bytes.
			val |= ((int)b[i]) & 0xFF;
		}
		return val;
	}



}
