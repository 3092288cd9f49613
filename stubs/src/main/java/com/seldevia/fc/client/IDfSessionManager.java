// Stand-in for the docbase client, whose content server is not rebuilt here: hands out sessions to
// docbases.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfSessionManager
{
    void setIdentity(String docbase, IDfLoginInfo loginInfo) throws DfException;

    IDfSession getSession(String docbase) throws DfException;

    void release(IDfSession session);
}
