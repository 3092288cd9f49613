// Stand-in for the docbase client, whose content server is not rebuilt here: the credentials of a login.
package com.seldevia.fc.common;

public interface IDfLoginInfo
{
    void setUser(String user);

    String getUser();

    void setPassword(String password);

    void setDomain(String domain);
}
