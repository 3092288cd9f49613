// Stand-in for the docbase client, whose content server is not rebuilt here: the entry point of the client.
// Its docbases are folders on this machine: see DfSessionManager.
package com.seldevia.com;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSessionManager;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfClientX implements IDfClientX
{
    public IDfQuery getQuery()
    {
        return new DfQuery();
    }

    public IDfClient getLocalClient()
    {
        return DfSessionManager::new;
    }

    public IDfLoginInfo getLoginInfo()
    {
        return new DfLoginInfo();
    }
}
