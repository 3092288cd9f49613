package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.MacFileFormatException;

import java.io.File;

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

    public abstract void initialize(File file, String s) throws MacFileFormatException;

    /**
     * The single formatted file goes on the data side, and the resource side is null.
     */
    public DoubleFilePair getFormatedFiles() {
        return new DoubleFilePair(getFormattedFile(), null);
    }

    public abstract File getFormattedFile();

    public void setTempStorePath(String s) {
        m_tempPath = s;
    }

}
