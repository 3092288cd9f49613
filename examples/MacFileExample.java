import com.seldevia.util.mac.MacFile;

import java.io.File;
import java.nio.file.Files;

/**
 * Opens the file named on the command line with MacFile, prints what it is, and writes its
 * AppleDouble pair and a MacBinary III copy into a new temp folder.
 */
public class MacFileExample
{
	public static void main(String[] args) throws Exception
	{
		String temp = Files.createTempDirectory("macfile").toString();
		MacFile macFile = new MacFile(new File(args[0]), temp);
		System.out.println("format:             " + macFile.getMacFileFormat());
		System.out.println("type:               " + macFile.getFileType());
		System.out.println("creator:            " + macFile.getCreatorType());
		System.out.println("extension:          " + macFile.getExtension());
		System.out.println("AppleDouble data:   " + macFile.getAppleDoubleDataFile());
		System.out.println("AppleDouble header: " + macFile.getAppleDoubleHeaderFile());
		System.out.println("MacBinary III:      " + macFile.getMacBinaryFile());
	}
}
