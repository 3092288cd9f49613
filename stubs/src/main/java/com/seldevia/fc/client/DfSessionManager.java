// Stand-in for the docbase client, whose content server is not rebuilt here: hands out sessions to
// docbases kept as folders on this machine. A docbase is the folder of that name inside the folder
// that the system property docbase.root names.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DfSessionManager implements IDfSessionManager
{
    private final Map<String, IDfLoginInfo> m_identities = new HashMap<>();

    public void setIdentity(String docbase, IDfLoginInfo loginInfo)
    {
        m_identities.put(docbase, loginInfo);
    }

    /** Fails unless docbase.root is set, the docbase folder exists and the login names a user. */
    public IDfSession getSession(String docbase) throws DfException
    {
        String root = System.getProperty("docbase.root");
        if (root == null)
        {
            throw new DfException("The system property docbase.root is not set");
        }
        File folder = new File(root, docbase);
        if (!folder.isDirectory())
        {
            throw new DfException("No docbase " + docbase + " in " + root);
        }
        IDfLoginInfo login = m_identities.get(docbase);
        if (login == null || login.getUser() == null || login.getUser().isEmpty())
        {
            throw new DfException("Login to " + docbase + " has no user name");
        }
        return new DfSession(folder);
    }

    /** Sessions hold nothing open. */
    public void release(IDfSession session)
    {
    }
}
