// Stand-in for the glguerin toolkit, which no registry serves: random access to bytes.
package glguerin.io;

import java.io.IOException;

public interface RandomRW
{
	long length() throws IOException;

	void seek(long position) throws IOException;

	/** Returns the count read, or -1 at the end. */
	int read(byte[] buffer, int offset, int count) throws IOException;

	int read(byte[] buffer) throws IOException;

	void close() throws IOException;
}
