// Stand-in for the glguerin toolkit, which no registry serves, and a plain stand-in for the Mac OS X
// file system, which this machine lacks. The data fork is the file itself; the resource fork lives
// in the sidecar file <name>.rsrc and the Finder info (type, creator, Finder flags, creation time,
// comment) in <name>.finfo beside it; the modification time is the file's own.
package glguerin.io.imp.mac.macosx;

import glguerin.io.BasicFileInfo;
import glguerin.io.FileInfo;
import glguerin.io.imp.gen.JavaOnlyForker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MacOSXForker extends JavaOnlyForker
{
	protected File forkFile(boolean resFork)
	{
		return resFork ? new File(m_target.getPath() + ".rsrc") : m_target;
	}

	private File finderInfoFile()
	{
		return new File(m_target.getPath() + ".finfo");
	}

	public FileInfo getFileInfo(boolean resolved) throws IOException
	{
		BasicFileInfo info = (BasicFileInfo) super.getFileInfo(resolved);
		if (finderInfoFile().exists())
		{
			try (DataInputStream in = new DataInputStream(new FileInputStream(finderInfoFile())))
			{
				info.setFileType(in.readInt());
				info.setFileCreator(in.readInt());
				info.setFinderFlags(in.readUnsignedShort());
				info.setTimeCreated(in.readLong());
				info.setComment(in.readUTF());
			}
		}
		return info;
	}

	public void setFileInfo(FileInfo info) throws IOException
	{
		super.setFileInfo(info);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(finderInfoFile())))
		{
			out.writeInt(info.getFileType());
			out.writeInt(info.getFileCreator());
			out.writeShort(info.getFinderFlags());
			out.writeLong(info.getTimeCreated());
			out.writeUTF(info.getComment());
		}
	}
}
