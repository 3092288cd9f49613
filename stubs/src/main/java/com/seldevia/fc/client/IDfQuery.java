// Stand-in for the docbase client, whose content server is not rebuilt here: a DQL query.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfQuery
{
    int DF_READ_QUERY = 0;

    void setDQL(String dql);

    IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
