// Stand-in for the glguerin toolkit, which no registry serves: a RandomRW over a file.
package glguerin.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomRWFile extends RandomAccessFile implements RandomRW
{
	public RandomRWFile(File file, boolean writable) throws IOException
	{
		super(file, writable ? "rw" : "r");
	}
}
