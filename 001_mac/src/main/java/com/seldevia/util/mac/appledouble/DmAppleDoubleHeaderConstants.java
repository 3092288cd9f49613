/*
 * Fixed sizes and values of the AppleDouble layout, used to build the descriptor table and to size
 * written fields.
 */
package com.seldevia.util.mac.appledouble;

/**
*Defines all of the constants that are applicable to this project.
*/


public class DmAppleDoubleHeaderConstants
{
    public static final int s_filenameLength = 32;
    public static final int s_commentLength = 201;
    public static final int s_datesLength = 16;
    public static final int s_finderLength = 32;
    public static final int s_fileAttribsLength = 4;
    public static final int s_magicNumber = 0x051607;
    public static final int s_versionNumber = 0x020000;
    public static final int s_descriptorEntryLength = 12;
    /**
     * 4-byte magic number, 4-byte version, 16 filler bytes and a 2-byte entry count.
     */
    public static final int s_headerSize = 26;

    public DmAppleDoubleHeaderConstants()
    {
    }
}
