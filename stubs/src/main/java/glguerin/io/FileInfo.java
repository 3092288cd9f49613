// Stand-in for the glguerin toolkit, which no registry serves: a Mac file's name, Finder info,
// dates (Java milliseconds) and fork lengths.
package glguerin.io;

public interface FileInfo
{
	String getLeafName();

	int getFileType();

	int getFileCreator();

	int getFinderFlags();

	long getTimeCreated();

	long getTimeModified();

	String getComment();

	/** The resource fork's length when resFork is true, else the data fork's. */
	long getForkLength(boolean resFork);
}
