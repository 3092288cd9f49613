/*
 * Converts between a MacBinary file and an AppleDouble pair made of a data file and an OS 9
 * header. initialize reads the 128-byte MacBinary header, accepts versions 1 to 3, and records
 * type, creator, extension and whether a resource fork is present. convertFromAppleDouble instead
 * encodes a pair into a new version 3 file and leaves the object in the same initialized state.
 * convertToAppleDouble then splits the current file into its two forks and builds the header from
 * m_macBinHeader. Files this object generates are tracked in m_generatedMacBinary and
 * m_generatedAppledouble, and clearResources deletes them; initialize and convertFromAppleDouble
 * both call it first.
 */
package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.FileGenerator;
import com.seldevia.util.mac.MacFileFormatException;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;
import com.seldevia.util.mac.appledouble.DmExtendedFinderInfo;
import com.seldevia.util.mac.appledouble.DmFinderInfo;

import glguerin.io.BasicFileInfo;
import glguerin.io.FileForker;
import glguerin.io.FileHelper;
import glguerin.io.NamingStrategyUnique;
import glguerin.io.Pathname;
import glguerin.io.RandomRW;
import glguerin.io.RandomRWFile;
import glguerin.io.RandomRWInputStream;
import glguerin.macbinary.MacBinaryEncoder;
import glguerin.macbinary.MacBinaryHeader;
import glguerin.macbinary.MacBinaryPiecer;
import glguerin.util.MacPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

public class MacBinary extends MacSingleFileConvertor {
    protected static final String NAMING_STRATEGY_CLASS_NAME = NamingStrategyUnique.class.getName();
    protected static final boolean RESOLVE_ALIAS = false;
    protected static final int MIN_ACCEPTED_VERSION = 1;
    protected static final boolean STRICT_DECODE = false;
    protected static final boolean STRICT_SNIFF = true;
    /**
     * Fork type codes for createTempFileFromRandomRW, which uses them only to pick the temp file's
     * prefix and suffix when no path is given; any other value gives the "unknown" names.
     */
    protected static final int RESOURCE_FORK_FILE = 1;
    protected static final int DATA_FORK_FILE = 2;
    /**
     * The file getFormattedFile returns. It is set only when the input is version 3 or after
     * convertFromAppleDouble; for a version 1 or 2 input it stays null and getFormattedFile
     * throws.
     */
    File m_macBinaryFile;
    /**
     * The MacBinary file that split reads and whose name convertToAppleDouble uses: the caller's
     * input after initialize, or the generated file after convertFromAppleDouble.
     */
    File m_originalFile;
    /** The MacBinary file that convertFromAppleDouble wrote, which clearResources deletes. */
    File m_generatedMacBinary;
    /**
     * The pair last returned by convertToAppleDouble. clearResources deletes both of its files, so
     * a caller must use them before the next initialize or convertFromAppleDouble.
     */
    DoubleFilePair m_generatedAppledouble;
    /**
     * Version from the header's checkFormat, kept within 1 to 3 once initialized.
     */
    int m_macBinaryFormat = 3;
    boolean m_initialized;
    protected String m_creatorType = "????";
    protected String m_fileType = "????";
    protected String m_extension = "";
    /**
     * True only when the header gives the resource fork a length above zero.
     */
    protected boolean m_orginalForkPresent = false;
    /**
     * Header of the current file; convertToAppleDouble takes the dates and Finder info from it.
     */
    protected MacBinaryHeader m_macBinHeader;

    public MacBinary() {
    }

    /**
     * Returns null rather than throwing on any failure, including a stream shorter than the
     * 128-byte header and a header that MacBinaryHeader rejects. The mark lets a caller reset to
     * the start if the stream supports marking.
     */
    public static MacBinaryHeader getMacBinaryHeader(InputStream inputstream) {
        try {
            // The mark limit of 130 covers the 128 bytes read below; whether the mark has any
            // effect depends on the stream.
            inputstream.mark(130);
            byte headerBytes[] = new byte[128];
            // readNBytes keeps reading until it has 128 bytes or reaches the end of the stream, so
            // a smaller count means the file is shorter than one header.
            if (inputstream.readNBytes(headerBytes, 0, headerBytes.length) < headerBytes.length)
                return null;
            return new MacBinaryHeader(headerBytes);
        } catch (Throwable _ex) {
            return null;
        }
    }

    public void initialize(File file, String tempPath) throws MacFileFormatException {
        // This deletes the files that earlier conversions made, never the caller's input file.
        clearResources();
        m_tempPath = tempPath;
        m_macBinHeader = null;
        m_macBinaryFile = null;
        m_orginalForkPresent = false;
        // When getMacBinaryHeader returns null, the next call throws NullPointerException. The
        // catch handles that like any other failure, so every bad header reaches the null check
        // below.
        try (FileInputStream fileinputstream = new FileInputStream(file)) {
            m_macBinHeader = getMacBinaryHeader(fileinputstream);
            m_macBinHeader.loadNameAndEncoding();
        } catch (Exception _ex) {
            m_macBinHeader = null;
        }
        if (m_macBinHeader == null) {
            m_initialized = false;
            clearResources();
            throw new MacFileFormatException("broken file");
        }
        // Results outside 1 to 3 are rejected below, so a later getMacFormatType reports only
        // those three versions.
        m_macBinaryFormat = m_macBinHeader.checkFormat(false);
        if (m_macBinaryFormat < 1 || m_macBinaryFormat > 3) {
            m_initialized = false;
            clearResources();
            throw new MacFileFormatException("not mac binary or wrong mac binary version");
        }
        // A zero OSType means none was set and is shown as "????"; otherwise MacPlatform turns the
        // int into its four-character string. The file type below follows the same rule.
        int fileCreator = m_macBinHeader.getFileCreator();
        if (fileCreator == 0) {
            m_creatorType = "????";
        } else {
            m_creatorType = MacPlatform.getOSTypeString(fileCreator);
        }
        int fileType = m_macBinHeader.getFileType();
        if (fileType == 0) {
            m_fileType = "????";
        } else {
            m_fileType = MacPlatform.getOSTypeString(fileType);
        }
        m_originalFile = file;
        // The name comes from the header, not from the file on disk: a leaf name of
        // "report.pdf.bin" gives "pdf".
        m_extension = getExtension(m_macBinHeader.getLeafName());
        if (m_macBinHeader.getForkLength(true) > 0L) {
            m_orginalForkPresent = true;
        }
        // Only a version 3 input serves as the formatted file as it is; the original file is still
        // kept for convertToAppleDouble.
        if (m_macBinaryFormat == 3) {
            m_macBinaryFile = file;
        }
        m_initialized = true;
    }

    /**
     * Returns 1 to 3 after initialize and always 3 after convertFromAppleDouble.
     */
    public int getMacFormatType() {
        if (m_initialized) {
            return m_macBinaryFormat;
        } else {
            throw new IllegalStateException("Not m_initialized");
        }
    }

    public File getFormattedFile() {
        if (m_initialized) {
            if (m_macBinaryFile != null) {
                return m_macBinaryFile;
            } else {
                throw new RuntimeException("Conversion not completed.");
            }
        } else {
            throw new IllegalStateException("Not m_initialized");
        }
    }

    /**
     * Deletes generated files but leaves the fields set. Later calls retry the same paths, and the
     * result is always true. A MacBinary file given to initialize is the caller's and stays.
     */
    public boolean clearResources() {
        if (m_generatedMacBinary != null && m_generatedMacBinary.exists()) {
            m_generatedMacBinary.delete();
        }
        if (m_generatedAppledouble != null) {
            File file = m_generatedAppledouble.getDataFile();
            if (file != null && file.exists()) {
                file.delete();
            }
            file = m_generatedAppledouble.getResourceFile();
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        return true;
    }

    /**
     * A non-blank path is used as given, and an existing file there is overwritten. Otherwise a
     * new file is made in the system temp directory with a prefix chosen by fork type. Any
     * failure, a read error part way through included, is rethrown as IOException carrying only
     * the message.
     */
    public static File createTempFileFromRandomRW(int fork_type, RandomRW input, String path) throws IOException {
        try {

            String resourceName = "";
            String resourceSuffix = "";
            File fileobj = null;

            // path to a full filename specified ?
            if (path != null && path.trim().length() != 0) {
                // A given path takes priority over the fork type, which then plays no part.
                fileobj = new File(path);
            } else {
                // no path name so default name
                if (fork_type == RESOURCE_FORK_FILE) {

                    resourceName = "tempResourceFork";
                    resourceSuffix = ".rsrc";

                } else if (fork_type == DATA_FORK_FILE) {

                    resourceName = "tempDataFork";
                    resourceSuffix = ".data";

                } else {

                    resourceName = "unknown";
                    resourceSuffix = ".unknown";

                }
                // File.createTempFile requires a prefix of at least three characters; this check
                // pads a shorter one.
                if (resourceName.length() < 3) {
                    resourceName += "_temp";
                }

                fileobj = File.createTempFile(resourceName, resourceSuffix); // random
                                                                             // name in
                                                                             // system temp
                                                                             // dir
            }

            // With a null input nothing is written: a temp file is left empty, and a given path
            // that does not exist yet is not created.
            if (input != null) {
                OutputStream os = new FileOutputStream(fileobj);

                byte buffer[] = new byte[2048];
                int nr;

                // The finally closes the caller's RandomRW as well as the output, whether the copy
                // succeeds or fails, so the input cannot be reused after this call.
                try {
                    while ((nr = input.read(buffer)) != -1) {
                        os.write(buffer, 0, nr);
                    }

                } // try
                finally {
                    input.close();
                    os.close();
                }

            }

            return fileobj;

        }// try
        catch (Throwable t) {
            throw new IOException("Error creating temp file: " + t.getMessage());
        }
    }

    public File createMacBinaryFile(File datafile, File resourceFile, int macBinaryVer, String macBinaryFile, int macCreator, int macType,
            long modifydate, long creationdate, short flags) throws MacFileFormatException {
        File generated_file = null;

        try {

            // The forker factory is process-wide state in FileForker and is set again on every
            // call. An os.name containing "mac" but no "x" selects the classic forker. Mac OS X
            // tries the JDirect forker first when JDirect is present, then the fallback chain.
            // Every other system gets the Java-only forker.
            String system_name = System.getProperty("os.name").toLowerCase();
            FileForker forker;

            // pick the forker factory for the current platform
            if (system_name.indexOf("mac") != -1) {
                if (system_name.indexOf("x") == -1) {
                    FileForker.SetFactory("glguerin.io.imp.mac.jd2.ResolvingNineForker");
                } else if (MacPlatform.getJDirectVersion() > 0) {
                    try {
                        FileForker.SetFactoryClass(Class.forName("glguerin.io.imp.mac.ten.ResolvingTenForker"));
                        // MakeOne checks that the factory can actually build a forker; if it
                        // cannot, the throw sends control to the fallback chain.
                        FileForker.MakeOne();
                    } catch (Throwable ignore) {
                        tryOtherOSXForkers();
                    }
                } else {
                    tryOtherOSXForkers();
                }
            } else {
                FileForker.SetFactory("glguerin.io.imp.gen.JavaOnlyForker");
            }
            // create a new encoder
            MacBinaryEncoder encoder = new MacBinaryEncoder();
            // check version
            if (macBinaryVer < 0 || macBinaryVer > 3)
                macBinaryVer = 3;
            // Versions below 0 or above 3 were replaced by 3 just above; 0 to 3 pass through
            // unchanged.
            encoder.setFormat(macBinaryVer);
            // add data fork piece
            encoder.setPiece(1, new RandomRWFile(datafile, false));
            // add resource fork piece
            encoder.setPiece(2, new RandomRWFile(resourceFile, false));
            // create fileinfo
            char sep = File.separatorChar;
            // A path containing '/' is split on '/'; otherwise it is split on the platform
            // separator.
            if (macBinaryFile.indexOf("/") != -1) {
                sep = '/';
            }
            // strip .bin off the file too
            String originalFileMacName = macBinaryFile.substring(macBinaryFile.lastIndexOf(sep) + 1, macBinaryFile.length() - 4);

            BasicFileInfo finfo = new BasicFileInfo(false, originalFileMacName);
            finfo.setFileCreator(macCreator);
            finfo.setFileType(macType);
            finfo.setTimeModified(modifydate);
            finfo.setTimeCreated(creationdate);
            finfo.setComment("");
            finfo.setFinderFlags(flags);
            encoder.setFileInfo(finfo);
            // create outputfile then write
            forker = FileForker.MakeOne();
            Pathname pathname = new Pathname();
            pathname.setFilePath(new File(macBinaryFile));
            forker.setPathReplica(pathname);
            generated_file = new File(pathname.getPath());
            // The encoded stream is copied through a 16 KB buffer, and writeAllThenClose closes
            // the output when done.
            FileHelper.writeAllThenClose(encoder.getEncodedStream(), new FileOutputStream(generated_file), new byte[16 * 1024]);

        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
        return generated_file;

    }

    /**
     * Dates default to the data file's modification time, creator and type to "????", and flags to
     * 0. A resource header overrides all of these. Any failure throws MacFileFormatException.
     */
    public void convertFromAppleDouble(DoubleFilePair doubleFilePair) throws MacFileFormatException {
        clearResources();

        File outFile = null;
        File dataFile = doubleFilePair.getDataFile();
        String filename = dataFile.getName();
        // The data file's extension is a first guess, for example "notes.txt" gives "txt"; a
        // dotted name in the header replaces it.
        if (filename.indexOf(".") != -1) {
            m_extension = filename.substring(filename.lastIndexOf(".") + 1);
        }
        File resourcefile = doubleFilePair.getResourceFile();

        try {

            // find the leaf name without the extenstion
            String originalFileMacName = FileGenerator.getFileNameOnly(dataFile.getName());
            // resource fork
            File outputResourceFile = FileGenerator.generateTempFile(originalFileMacName + ".rsc", m_tempPath);
            // final mac binary
            outFile = FileGenerator.generateTempFile(originalFileMacName + ".bin", m_tempPath);
            // This path ends in ".bin", which createMacBinaryFile strips to get the Mac file name.
            String outFileMacBinaryPath = outFile.getAbsolutePath();

            // default parameters
            long creationtime = dataFile.lastModified();
            long modifydate = dataFile.lastModified();
            int osCreator = DmFinderInfo.getMacRoman("????");
            int osFileType = DmFinderInfo.getMacRoman("????");
            short finderFlags = (short) 0;
            DmAppleDoubleHeaderParser headerParser = new DmAppleDoubleHeaderParser();
            DmAppleDoubleHeader appDbl = null;
            // does the appledouble has resource fork at all ?
            if (resourcefile != null) {

                // The whole header is parsed, and its resource fork bytes are written to the
                // intermediate file that the encoder reads as the second piece.
                appDbl = headerParser.parse(resourcefile.getAbsolutePath());
                byte[] tmpResource = appDbl.getResourceFork();

                OutputStream outstream = new FileOutputStream(outputResourceFile);
                outstream.write(tmpResource);
                outstream.close();

                if (appDbl.getCreationDate() != null) {
                    // Header dates are Calendars; getTime().getTime() turns each into
                    // milliseconds, the same unit as the lastModified defaults.
                    creationtime = appDbl.getCreationDate().getTime().getTime();
                }

                if (appDbl.getModificationDate() != null) {
                    modifydate = appDbl.getModificationDate().getTime().getTime();
                }

                // finder flags
                finderFlags = appDbl.getFinderInfo().getFlags();

                // The strings feed getCreatorType and getMacFileType, while the ints go into the
                // encoded header.
                this.m_creatorType = appDbl.getFinderInfo().getOSCreatorString();
                this.m_fileType = appDbl.getFinderInfo().getOSFileTypeString();
                osCreator = appDbl.getFinderInfo().getCreator();
                osFileType = appDbl.getFinderInfo().getFileType();
                String orignalFilename = appDbl.getFilename();
                if (orignalFilename != null && orignalFilename.indexOf(".") != -1) {
                    m_extension = orignalFilename.substring(orignalFilename.lastIndexOf(".") + 1);
                }

            } else {
                // Without a header the resource fork is empty.
                new FileOutputStream(outputResourceFile).close();
            }

            // A RuntimeException from createMacBinaryFile is caught below as an Exception and
            // turned into MacFileFormatException.
            outFile = createMacBinaryFile(dataFile, outputResourceFile, 3, outFileMacBinaryPath, osCreator,
                    osFileType, modifydate, creationtime, finderFlags);
            // Recorded before the header is reread, so clearResources can delete the file even if
            // a later step fails.
            m_generatedMacBinary = outFile;
            // convertToAppleDouble reads the dates and Finder info from this header.
            try (FileInputStream in = new FileInputStream(outFile)) {
                m_macBinHeader = getMacBinaryHeader(in);
            }

            // From here the object acts as if it were initialized with a version 3 file:
            // getFormattedFile returns it and convertToAppleDouble splits it.
            m_macBinaryFile = outFile;
            m_originalFile = outFile;
            // As in initialize, only a non-empty resource fork counts.
            m_orginalForkPresent = outputResourceFile.length() > 0;
            m_macBinaryFormat = 3;
            m_initialized = true;

            // The intermediate resource file is deleted once the encoded file holds its bytes.
            outputResourceFile.delete();

        } catch (Exception e) {
            throw new MacFileFormatException("can not convert to MacBinary: " + e.getMessage());
        }

    }

    public DoubleFilePair convertToAppleDouble(boolean extractResource) {
        String datatemppathname;
        String resourcetemppathname;
        if (m_initialized) {

            String filePart = FileGenerator.getFileNameOnly(m_originalFile.getName());
            String newName = filePart;
            // strip .bin off the file too
            if (filePart.toLowerCase().endsWith(".bin")) {
                // lastIndexOf runs on the lowercased name but returns the same index as in
                // filePart, so "REPORT.PDF.BIN" becomes "REPORT.PDF".
                newName = filePart.substring(0, filePart.toLowerCase().lastIndexOf("."));
            }
            // Both forks go to temp files named after newName. The data file becomes the pair's
            // data file, and the resource file is deleted after it is read.
            datatemppathname = FileGenerator.generateTempFile(newName, m_tempPath).getAbsolutePath();
            resourcetemppathname = FileGenerator.generateTempFile(newName + ".rscFork", m_tempPath).getAbsolutePath();
            // split mac binary into two files
            try {
                // Any split failure is reported as a RuntimeException without its cause.
                split(datatemppathname, resourcetemppathname);
            } catch (Throwable t) {
                throw new RuntimeException("can not split the macBinary");
            }

            // build the header from the macbinary header info
            DmAppleDoubleHeader appDbl = new DmAppleDoubleHeader(true);
            appDbl.setFilename(newName);

            // Only a dotted newName changes the extension; otherwise the value from initialize or
            // convertFromAppleDouble stays.
            if (newName.indexOf(".") != -1) {
                m_extension = newName.substring(newName.lastIndexOf(".") + 1);
            }
            Calendar calStartTime = Calendar.getInstance();
            Date startData = new Date();
            // Header times are used as milliseconds and wrapped in Calendars because
            // DmAppleDoubleHeader takes Calendar dates.
            startData.setTime(m_macBinHeader.getTimeModified());
            calStartTime.setTime(startData);

            appDbl.setModificationDate(calStartTime);

            Calendar calStartTime2 = Calendar.getInstance();
            Date startData2 = new Date();
            startData2.setTime(m_macBinHeader.getTimeCreated());
            calStartTime2.setTime(startData2);
            appDbl.setCreationDate(calStartTime2);

            DmFinderInfo finderInfo = new DmFinderInfo();
            finderInfo.setCreator(m_macBinHeader.getFileCreator());
            finderInfo.setFileType(m_macBinHeader.getFileType());
            // The cast keeps the low 16 bits of the flags.
            finderInfo.setFlags((short) m_macBinHeader.getFinderFlags());
            appDbl.setFinderInfo(finderInfo);
            appDbl.setExtendedFinderInfo(new DmExtendedFinderInfo());

            // now try to set the resource fork
            byte[] resourceFork = null;
            // The whole resource fork is read into memory. If reading fails, nothing is returned
            // and the temp file is not deleted.
            try (RandomAccessFile file4read = new RandomAccessFile(resourcetemppathname, "r")) {
                file4read.seek(0);
                // The length is cast to int, so the whole fork must fit in one array.
                resourceFork = new byte[(int) file4read.length()];
                file4read.readFully(resourceFork);
                // clean up temp file.
                File file2del = new File(resourcetemppathname);
                file2del.delete();

            } catch (Exception e) {
                throw new RuntimeException("can not read the resource fork");
            }

            // check that we have resource fork data and if we do set it into
            // header
            if (resourceFork != null)
                appDbl.setResourceFork(resourceFork);

            // generate header file
            File mergedFile = FileGenerator.generateTempFile(newName + "_os9.adp", m_tempPath);
            try (RandomAccessFile rndFile = new RandomAccessFile(mergedFile, "rw")) {
                appDbl.write(rndFile);
            } catch (IOException e) {
                throw new RuntimeException("can not write the AppleDouble header");
            }

            // Both files belong to the pair and stay until clearResources, which the next
            // initialize or convertFromAppleDouble calls.
            DoubleFilePair pair = new DoubleFilePair(new File(datatemppathname), mergedFile);

            // return a pair of File
            m_generatedAppledouble = pair;
            return pair;

        } else {
            throw new IllegalStateException("Not m_initialized");
        }
    }

    /**
     * Not guarded by m_initialized: before any successful call it returns false, and the three
     * getters below likewise return their "????" or empty defaults.
     */
    public boolean hasResourceFork() {
        return m_orginalForkPresent;
    }

    public String getMacFileType() {
        return m_fileType;
    }

    public String getCreatorType() {
        return m_creatorType;
    }

    public String getExtension() {
        return m_extension;
    }

    private void split(String datapath, String rsrcpath) throws Throwable {
        if (m_initialized) {
            // Reads m_originalFile, which is the input after initialize or the generated file
            // after convertFromAppleDouble.
            RandomRWFile rndFile = new RandomRWFile(m_originalFile, false);
            MacBinaryPiecer piecer = new MacBinaryPiecer(rndFile, true);
            // grab the header
            piecer.getHeader();
            // retrieve data fork
            FileOutputStream datafile = new FileOutputStream(datapath);
            // The data fork (false) is written first, then the resource fork (true);
            // writeAllThenClose closes each output stream.
            FileHelper.writeAllThenClose(new RandomRWInputStream(piecer.getForkPiece(false)), datafile, new byte[16 * 1024]);
            FileOutputStream rsrcfile = new FileOutputStream(rsrcpath);
            FileHelper.writeAllThenClose(new RandomRWInputStream(piecer.getForkPiece(true)), rsrcfile, new byte[16 * 1024]);
        } else {
            throw new RuntimeException("Macbinary file not set before split");
        }
    }

    /**
     * Prefers the extension inside a ".bin" name: "report.pdf.bin" gives innerNameEnd 9 and "pdf".
     * When the part before ".bin" has no extension, as in "archive.bin", the outer extension "bin"
     * is returned. The match is case-sensitive and needs at least three characters before ".bin".
     */
    public static String getExtension(String fileName) {
        String innerExtension = "";
        int innerNameEnd = fileName.lastIndexOf(".bin") - 1;
        if (innerNameEnd > 1) {
            innerExtension = NonMac.getExtension(fileName.substring(0, innerNameEnd + 1));
            if (innerExtension != null && innerExtension.length() > 0) {
                return innerExtension;
            }
        }
        return NonMac.getExtension(fileName);
    }

    /**
     * Tries three factories in order, checks each with MakeOne, and keeps the first that builds a
     * forker; if none does, it throws RuntimeException.
     */
    private void tryOtherOSXForkers() {
        try {
            FileForker.SetFactoryClass(Class.forName("glguerin.io.imp.mac.macosx.MacOSXForker"));
            FileForker.MakeOne();
        } catch (Throwable ignore) {
            try {
                FileForker.SetFactoryClass(Class.forName("glguerin.io.imp.gen.GenericForker"));
                FileForker.MakeOne();
            } catch (Throwable ignore2) {
                try {
                    FileForker.SetFactoryClass(Class.forName("glguerin.io.imp.gen.PlainForker"));
                    FileForker.MakeOne();
                } catch (Throwable t) {
                    throw new RuntimeException("Can not initialize the forker factory");
                }
            }
        }
    }

}
