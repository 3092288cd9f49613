/*
 * Treats any file as plain data with no resource fork. initialize and convertFromAppleDouble
 * record the data file; convertFromAppleDouble also takes type and creator from an AppleDouble
 * header when one exists and parses. convertToAppleDouble hands back that file, either alone or
 * with an OS 9 header that is built once from type and creator and then cached. clearResources
 * deletes that header and clears the initialized flag, after which the getters and conversions
 * throw IllegalStateException.
 */
package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.MacFile;
import com.seldevia.util.mac.MacFileFormatException;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeader;
import com.seldevia.util.mac.appledouble.DmAppleDoubleHeaderParser;

import java.io.File;
import java.io.IOException;

/**
 * Passes a plain file through unchanged. Its format type is always FORMAT_NON_MAC and it never reports a
 * resource fork. Type and creator default to "????".
 */
public class NonMac extends MacSingleFileConvertor {

    protected String m_creatorType = "????";
    protected String m_fileType = "????";
    protected String m_extension = "";
    protected File m_nonMacFile;
    protected File m_appleDoubleHeader;
    protected boolean m_initialized = false;

    /**
     * The file is not read or checked. Clearing the extension makes getExtension work it out again
     * from the new file, while type and creator keep their earlier values.
     */
    public void initialize(File file, String filePath) throws MacFileFormatException {
        m_nonMacFile = file;
        m_extension = "";
        m_initialized = true;
        m_tempPath = filePath;
    }

    public int getMacFormatType() {
        return MacFile.FORMAT_NON_MAC;
    }

    public void convertFromAppleDouble(DoubleFilePair doubleFilePair) throws MacFileFormatException {
        // A pair without a data file leaves the earlier file and initialized flag unchanged.
        if (doubleFilePair.getDataFile() != null) {
            m_nonMacFile = doubleFilePair.getDataFile();
            m_extension = "";
            m_initialized = true;
        }
        if (doubleFilePair.getResourceFile() != null && doubleFilePair.getResourceFile().exists()) {
            DmAppleDoubleHeaderParser parser = new DmAppleDoubleHeaderParser();
            // A header that fails to parse is ignored, leaving type and creator as they were.
            try {
                DmAppleDoubleHeader headerDecoded = parser.parse(doubleFilePair.getResourceFile().getAbsolutePath());
                this.m_creatorType = headerDecoded.getFinderInfo().getOSCreatorString();
                this.m_fileType = headerDecoded.getFinderInfo().getOSFileTypeString();
            } catch (IOException e) {
            }
        }
    }

    public DoubleFilePair convertToAppleDouble(boolean makePackage) {
        if (m_initialized) {
            if (makePackage) {
                // The header is built once and reused by later calls until clearResources removes
                // it; its name comes from AppleDouble.generateHeaderName inside m_tempPath.
                if (m_appleDoubleHeader == null) {
                    File headerFile = new File(m_tempPath, AppleDouble.generateHeaderName(m_nonMacFile, MacFile.TARGET_MAC_OS_9));
                    m_appleDoubleHeader = AppleDouble.createSimpleAppleDoubleHeaderFile(getMacFileType(), getCreatorType(),
                            m_nonMacFile, headerFile, AppleDouble.USE_OS9_FORMAT);
                }
                return new DoubleFilePair(m_nonMacFile, m_appleDoubleHeader);
            } else {
                return new DoubleFilePair(m_nonMacFile, null);
            }
        }
        throw new IllegalStateException("Not initialized");
    }

    public boolean hasResourceFork() {
        return false;
    }

    public File getFormattedFile() {
        if (m_initialized) {
            return m_nonMacFile;
        }
        throw new IllegalStateException("Not initialized");
    }

    /**
     * Deletes the header that convertToAppleDouble made, leaves the data file, which is the
     * caller's, and returns the object to the uninitialized state.
     */
    public boolean clearResources() {
        if (m_appleDoubleHeader != null && m_appleDoubleHeader.exists()) {
            m_appleDoubleHeader.delete();
        }
        // Clearing the field makes the next package request build a fresh header.
        m_appleDoubleHeader = null;
        m_initialized = false;
        return true;
    }

    public String getMacFileType() {
        if (m_initialized) {
            if (m_fileType != null) {
                return m_fileType;
            }
            return "????";
        }
        throw new IllegalStateException("Not initialized");
    }

    public String getCreatorType() {
        if (m_initialized) {
            if (m_creatorType != null) {
                return m_creatorType;
            }
            return "????";
        }
        throw new IllegalStateException("Not initialized");
    }

    public String getExtension() {
        if (m_initialized) {
            // Worked out lazily from the data file name and cached until the next data file.
            if (m_extension == null || m_extension.trim().length() == 0) {
                m_extension = getExtension(m_nonMacFile.getName());
            }
            return m_extension;
        }
        throw new IllegalStateException("Not initialized");
    }

    /**
     * Returns the text after the last dot only when that dot comes after the first character:
     * "report.pdf" gives "pdf", while "archive" and ".profile" both give "".
     */
    public static String getExtension(String fName) {
        int extStartIdx = 0;
        StringBuffer buff = new StringBuffer("");
        extStartIdx = fName.lastIndexOf(".") + 1;
        if (extStartIdx > 1) {
            buff.append(fName.substring(extStartIdx));
        }
        return buff.toString();
    }

}
