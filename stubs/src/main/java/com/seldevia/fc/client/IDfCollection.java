// Stand-in for the docbase client, whose content server is not rebuilt here: the rows a query gives.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfCollection
{
    /** Moves to the next row; false when there is none. */
    boolean next() throws DfException;

    String getString(String attribute) throws DfException;

    int getInt(String attribute) throws DfException;

    void close() throws DfException;
}
