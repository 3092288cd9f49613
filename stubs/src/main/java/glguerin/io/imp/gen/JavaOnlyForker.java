// Stand-in for the glguerin toolkit, which no registry serves: the forker for file systems without
// Mac forks. The data fork is the file itself; there is no resource fork and no Finder info.
package glguerin.io.imp.gen;

import glguerin.io.BasicFileInfo;
import glguerin.io.FileForker;
import glguerin.io.FileInfo;
import glguerin.io.RandomRW;
import glguerin.io.RandomRWFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JavaOnlyForker extends FileForker
{
	/** The file that holds the fork, or null where there is no such fork. */
	protected File forkFile(boolean resFork)
	{
		return resFork ? null : m_target;
	}

	public FileInfo getFileInfo(boolean resolved) throws IOException
	{
		if (!m_target.isFile())
			throw new FileNotFoundException(m_target.getPath());
		BasicFileInfo info = new BasicFileInfo(false, m_target.getName());
		info.setTimeCreated(m_target.lastModified());
		info.setTimeModified(m_target.lastModified());
		info.setForkLength(false, m_target.length());
		File resFork = forkFile(true);
		info.setForkLength(true, resFork == null ? 0 : resFork.length());
		return info;
	}

	/** Only the modification time has a place here. */
	public void setFileInfo(FileInfo info) throws IOException
	{
		if (!m_target.setLastModified(info.getTimeModified()))
			throw new IOException("Cannot set the time of " + m_target);
	}

	/** A missing resource fork reads as empty. */
	public InputStream makeForkInputStream(boolean resFork) throws IOException
	{
		File fork = forkFile(resFork);
		if (resFork && (fork == null || !fork.exists()))
			return new ByteArrayInputStream(new byte[0]);
		return new FileInputStream(fork);
	}

	public OutputStream makeForkOutputStream(boolean resFork, boolean append) throws IOException
	{
		return new FileOutputStream(existingFork(resFork), append);
	}

	public RandomRW makeForkRandomRW(boolean resFork, boolean writable) throws IOException
	{
		return new RandomRWFile(existingFork(resFork), writable);
	}

	private File existingFork(boolean resFork) throws IOException
	{
		File fork = forkFile(resFork);
		if (fork == null)
			throw new IOException("No resource fork on this file system: " + m_target);
		return fork;
	}
}
