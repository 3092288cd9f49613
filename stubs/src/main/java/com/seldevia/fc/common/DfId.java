// Stand-in for the docbase client, whose content server is not rebuilt here: the id of a docbase object.
package com.seldevia.fc.common;

public class DfId
{
    private final String m_id;

    public DfId(String id)
    {
        m_id = id;
    }

    public String toString()
    {
        return m_id;
    }
}
