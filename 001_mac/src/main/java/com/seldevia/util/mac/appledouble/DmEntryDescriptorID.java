package com.seldevia.util.mac.appledouble;

/**
 * Stores information about the various entry descriptor IDs.
 *
 * s_commentID = 4;
 * s_filenameID = 3;
 * s_resourceForkID = 2;
 * s_datesID = 8;
 * s_finderID = 9;
 * s_fileAttribsID = 10;
 */

public class DmEntryDescriptorID
{
/**
 * These values go straight into descriptors. The parser ignores any entry ID not listed here.
 */
public static final int s_resourceForkID = 2;
public static final int s_filenameID = 3;
public static final int s_commentID = 4;
public static final int s_datesID = 8;
public static final int s_finderID = 9;
public static final int s_fileAttribsID = 10;

        public DmEntryDescriptorID()
        {
        }
}
