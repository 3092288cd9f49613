/*
 * Contract that MacSingleFileConvertor and its subclasses implement: initialize from a
 * DoubleFilePair and temp path, report format, type, creator and extension, convert to or from
 * AppleDouble pairs, and delete generated files through clearResources.
 */
package com.seldevia.util.mac.convertors;

import com.seldevia.util.mac.DoubleFilePair;
import com.seldevia.util.mac.MacFileFormatException;

public interface MacConvertor {

    public void initialize(DoubleFilePair doubleFilePair, String tempStorePath)
            throws MacFileFormatException;

    public int getMacFormatType();

    public void convertFromAppleDouble(DoubleFilePair doubleFilePair)
            throws MacFileFormatException;

    public DoubleFilePair getFormatedFiles();

    public DoubleFilePair convertToAppleDouble(boolean makePackage);

    public boolean clearResources();

    public void setTempStorePath(String tempStorePath);

    public boolean hasResourceFork();

    public String getMacFileType();

    public String getCreatorType();

    public String getExtension();

}
