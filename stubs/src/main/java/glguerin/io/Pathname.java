// Stand-in for the glguerin toolkit, which no registry serves: a file's path.
package glguerin.io;

import java.io.File;

public class Pathname
{
	private String m_path = "";

	public void setFilePath(File file)
	{
		m_path = file.getPath();
	}

	public String getPath()
	{
		return m_path;
	}
}
