// Stand-in for the docbase client, whose content server is not rebuilt here: a document in a docbase.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.io.ByteArrayInputStream;

public interface IDfSysObject
{
    ByteArrayInputStream getContent() throws DfException;
}
