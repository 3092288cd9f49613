// Stand-in for the docbase client, whose content server is not rebuilt here: a failure of the docbase
// or of the client.
package com.seldevia.fc.common;

public class DfException extends Exception
{
    public DfException(String message)
    {
        super(message);
    }
}
