// Stand-in for the docbase client, whose content server is not rebuilt here: a session with one docbase.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

public interface IDfSession
{
    IDfSysObject getObject(DfId id) throws DfException;
}
