// Stand-in for the docbase client, whose content server is not rebuilt here: the local client.
package com.seldevia.fc.client;

public interface IDfClient
{
    IDfSessionManager newSessionManager();
}
