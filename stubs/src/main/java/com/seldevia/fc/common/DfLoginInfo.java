// Stand-in for the docbase client, whose content server is not rebuilt here: the credentials of a login.
// The folders on this machine ask for no password or domain, so only the user is kept.
package com.seldevia.fc.common;

public class DfLoginInfo implements IDfLoginInfo
{
    private String m_user;

    public void setUser(String user)
    {
        m_user = user;
    }

    public String getUser()
    {
        return m_user;
    }

    public void setPassword(String password)
    {
    }

    public void setDomain(String domain)
    {
    }
}
