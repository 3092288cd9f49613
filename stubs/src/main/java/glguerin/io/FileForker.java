// Stand-in for the glguerin toolkit, which no registry serves: access to a file's forks and
// Finder info, made by the factory class set last.
package glguerin.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileForker
{
	private static Class s_factory;

	/** The file that setPathReplica named last. */
	protected File m_target;

	public static void SetFactory(String className)
	{
		try
		{
			SetFactoryClass(Class.forName(className));
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("No forker class " + className);
		}
	}

	public static void SetFactoryClass(Class factory)
	{
		s_factory = factory;
	}

	/** A new forker of the factory class; fails when that class cannot make one. */
	public static FileForker MakeOne()
	{
		try
		{
			return (FileForker) s_factory.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot make a forker of " + s_factory, e);
		}
	}

	/** Later calls act on the path that pathname holds now. */
	public void setPathReplica(Pathname pathname)
	{
		m_target = new File(pathname.getPath());
	}

	/** resolved asks for an alias to be followed; the stand-ins have no aliases. */
	public abstract FileInfo getFileInfo(boolean resolved) throws IOException;

	public abstract void setFileInfo(FileInfo info) throws IOException;

	public abstract InputStream makeForkInputStream(boolean resFork) throws IOException;

	public abstract OutputStream makeForkOutputStream(boolean resFork, boolean append)
			throws IOException;

	public abstract RandomRW makeForkRandomRW(boolean resFork, boolean writable)
			throws IOException;
}
