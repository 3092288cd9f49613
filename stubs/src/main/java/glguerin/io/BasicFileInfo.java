// Stand-in for the glguerin toolkit, which no registry serves: a FileInfo held in fields.
package glguerin.io;

public class BasicFileInfo implements FileInfo
{
	private final String m_leafName;
	private int m_fileType;
	private int m_fileCreator;
	private int m_finderFlags;
	private long m_timeCreated;
	private long m_timeModified;
	private String m_comment = "";
	private long m_dataForkLength;
	private long m_resForkLength;

	/** The stand-in handles files only, so isDirectory is not kept. */
	public BasicFileInfo(boolean isDirectory, String leafName)
	{
		m_leafName = leafName;
	}

	public String getLeafName()
	{
		return m_leafName;
	}

	public int getFileType()
	{
		return m_fileType;
	}

	public void setFileType(int fileType)
	{
		m_fileType = fileType;
	}

	public int getFileCreator()
	{
		return m_fileCreator;
	}

	public void setFileCreator(int fileCreator)
	{
		m_fileCreator = fileCreator;
	}

	public int getFinderFlags()
	{
		return m_finderFlags;
	}

	/** Only the low 16 bits count. */
	public void setFinderFlags(int finderFlags)
	{
		m_finderFlags = finderFlags & 0xFFFF;
	}

	public long getTimeCreated()
	{
		return m_timeCreated;
	}

	public void setTimeCreated(long timeCreated)
	{
		m_timeCreated = timeCreated;
	}

	public long getTimeModified()
	{
		return m_timeModified;
	}

	public void setTimeModified(long timeModified)
	{
		m_timeModified = timeModified;
	}

	public String getComment()
	{
		return m_comment;
	}

	public void setComment(String comment)
	{
		m_comment = comment;
	}

	public long getForkLength(boolean resFork)
	{
		return resFork ? m_resForkLength : m_dataForkLength;
	}

	public void setForkLength(boolean resFork, long length)
	{
		if (resFork)
			m_resForkLength = length;
		else
			m_dataForkLength = length;
	}
}
