// Stand-in for the docbase client, whose content server is not rebuilt here: a DQL query. It runs the one
// query the synchronization part asks: the documents of one folder of the docbase.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DfQuery implements IDfQuery
{
    private static final Pattern FOLDER_QUERY = Pattern.compile(
            "SELECT r_object_id, r_lock_owner, i_vstamp FROM dm_sysobject "
                    + "WHERE FOLDER\\('((?:[^']|'')*)'\\)");

    private String m_dql;

    public void setDQL(String dql)
    {
        m_dql = dql;
    }

    public IDfCollection execute(IDfSession session, int queryType) throws DfException
    {
        Matcher folder = FOLDER_QUERY.matcher(m_dql);
        if (!folder.matches())
        {
            throw new DfException("Unsupported DQL: " + m_dql);
        }
        return ((DfSession) session).folderContents(folder.group(1).replace("''", "'"));
    }
}
