package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.FileGenerator;
import com.seldevia.util.mac.MacFileFormatException;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Base class for formats held in one file. The pair form of initialize rejects any resource file.
 */
public abstract class MacSingleFileConvertor implements MacConvertor {
    protected String m_tempPath;

    public MacSingleFileConvertor() {
    }

    public void initialize(DoubleFilePair doubleFilePair, String filePath) throws MacFileFormatException {
        if (doubleFilePair.hasResourceFile()) {
            throw new MacFileFormatException("Resource Found in Single Convertor.");
        }
        m_tempPath = filePath;
        initialize(doubleFilePair.getDataFile(), filePath);
    }

    public abstract void initialize(File file, String tempStorePath) throws MacFileFormatException;

    /**
     * The single formatted file goes on the data side, and the resource side is null.
     */
    public DoubleFilePair getFormatedFiles() {
        return new DoubleFilePair(getFormattedFile(), null);
    }

    public abstract File getFormattedFile();

    public void setTempStorePath(String tempStorePath) {
        m_tempPath = tempStorePath;
    }

    /**
     * The pair's header, or a "????" header when the pair has none. A header without a name takes
     * the data file's name.
     */
    protected static DmAppleDoubleHeader readAppleDoubleHeader(DoubleFilePair pair) throws IOException {
        DmAppleDoubleHeader header = pair.getResourceFile() == null
                ? AppleDouble.createSimpleAppleDoubleHeader(null, null, true)
                : new DmAppleDoubleHeaderParser().parse(pair.getResourceFile().getAbsolutePath());
        // An OS X header holds no name, so the data file's name stands in.
        if (header.getFilename().length() == 0) {
            header.setFilename(pair.getDataFile().getName());
        }
        return header;
    }

    /**
     * Writes the data fork as a data file named after the OS 9 header's file name, each '/' shown
     * as ':' as the Mac OS X file system does, and the header as that name with "_os9.adp", both
     * in the temp path. The header keeps the stored name.
     */
    protected DoubleFilePair writeAppleDoublePair(DmAppleDoubleHeader os9Header, byte[] dataFork) throws IOException {
        String name = os9Header.getFilename().replace('/', ':');
        File dataFile = FileGenerator.generateTempFile(name, m_tempPath);
        Files.write(dataFile.toPath(), dataFork);
        File headerFile = FileGenerator.generateTempFile(name + "_os9.adp", m_tempPath);
        RandomAccessFile out = new RandomAccessFile(headerFile, "rw");
        os9Header.write(out);
        out.close();
        return new DoubleFilePair(dataFile, headerFile);
    }

}
