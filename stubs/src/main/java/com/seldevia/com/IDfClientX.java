// Stand-in for the docbase client, whose content server is not rebuilt here: the entry point of the client.
package com.seldevia.com;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfClientX
{
    IDfQuery getQuery();

    IDfClient getLocalClient();

    IDfLoginInfo getLoginInfo();
}
