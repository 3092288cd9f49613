package com.seldevia.util.synchronization.impl;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.util.synchronization.ISyncObject;
import com.seldevia.util.synchronization.ISyncSource;
import com.seldevia.util.synchronization.SourceUnavailableException;
import com.seldevia.util.synchronization.SyncServiceException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SourceDocbase provides a Documentum docbase source for a SyncService
 * instance.  A SourceDocbase is responsible for reading a remote
 * docbase to determine which items need to be synchronized and returning
 * an item's content for use in the local or destination filesystem.
 */
class SourceDocbase
      implements ISyncSource
{
    /**
     * Creates a new source based on the named docbase folder.
     * @param docbase String docbase name from which files should be synched.
     * @param username String username to use to connect to the docbase.
     * @param password String password to use to connect to the docbase.
     * @param domainName String domain to use to connect to the docbase, may be empty.
     * @param docbaseFolder String to use for the folder from which to synch.
     */
    SourceDocbase(String docbase, String username, String password,
                  String domainName, String docbaseFolder)
    {
        // Nothing connects here; the session manager is created on first use by getSession().
        m_strFolder = docbaseFolder;
        m_strDocbase = docbase;
        m_strUsername = username;
        m_strPassword = password;
        m_strDomainName = domainName;

    }

    /**
     * Returns a list of ISyncObject objects found in the source docbase folder.
     * @throws SourceUnavailableException if no session could be obtained.
     * @throws SyncServiceException if the query fails.
     * @return List of the folder's objects.
     */
    public List<ISyncObject> list()
           throws SyncServiceException,
                  SourceUnavailableException
    {
        IDfSession session = null;
        IDfCollection col = null;
        SyncServiceException error = null;
        try
        {
            List<ISyncObject> items = null;
            session = getSession();
            IDfClientX clientx = new DfClientX();
            IDfQuery query = clientx.getQuery();
            // Single quotes in the path are doubled so it stays one DQL string literal. Example:
            // a'b becomes a''b.
            String dql = "SELECT r_object_id, r_lock_owner, i_vstamp " +
                         "FROM dm_sysobject " +
                         "WHERE FOLDER('" + m_strFolder.replaceAll("'", "''") + "')";
            query.setDQL(dql);
            // Read-only query; the collection is closed in finally, before the session is
            // released.
            col = query.execute(session, IDfQuery.DF_READ_QUERY);
            items = new ArrayList<>();
            while (col.next())
            {
                String id = col.getString("r_object_id");
                // The stamp is read as an integer but kept as text, since it becomes part of file
                // names.
                String vstamp = String.valueOf(col.getInt("i_vstamp"));
                String lockOwner = col.getString("r_lock_owner");
                // Any non-empty lock owner counts as locked; null or empty means unlocked.
                boolean isLocked =  ((lockOwner != null) && (lockOwner.length()>0));
                ISyncObject object = new SyncObject(id, vstamp, isLocked);
                items.add(object);
            }
            return items;
        }
        // Remember the query error so a failure on close doesn't replace it
        catch (DfException ex)
        {
           error = new SyncServiceException(ex);
           throw error;
        }
        finally
        {
            try
            {
            if (col != null)
            {
                col.close();
            }
            }
            catch (DfException ex)
            {
               // A close failure is raised only when the query succeeded; otherwise the query
               // error propagates.
               if (error == null)
                   throw new SyncServiceException(ex);
            }
            finally
            {
               // The session is released even when closing the collection fails.
               releaseSession(session);
            }
        }

    }

    /**
     * Fetches an object's document contents so that others may save it to some
     * external location.
     */
    ByteArrayInputStream getContent(SyncObject object)
           throws SyncServiceException
    {
        IDfSession session = null;
        try
        {
            session = getSession();
            // The id string from list() is turned back into a docbase id; the object must be a
            // sysobject.
            IDfSysObject source = (IDfSysObject)session.getObject(new DfId(object.getId()));
            // The content is an in-memory byte stream, so it stays readable after the session is
            // released below.
            return source.getContent();
        }
        catch (DfException ex)
        {
            throw new SyncServiceException(ex);
        }
        finally
        {
            releaseSession(session);
        }

    }


    /**
     * Returns a session for the source docbase, creating the session manager
     * if it hasn't already been created.  If a session can't be obtained,
     * throws an Exception to indicate the error.
     */
    private synchronized IDfSession getSession()
      throws SourceUnavailableException
    {
        try
        {
            // Created once per source; setSourceInfo builds a new SourceDocbase rather than
            // changing this one.
            if (m_sessionManager == null)
            {
                IDfClientX clientx = new DfClientX();
                IDfClient client = clientx.getLocalClient();
                IDfLoginInfo li =  clientx.getLoginInfo();
                m_sessionManager = client.newSessionManager();
                li.setUser(m_strUsername);
                li.setPassword(m_strPassword);
                // A null or empty domain leaves the login info without a domain.
                if (m_strDomainName != null && ! m_strDomainName.equals(""))
                {
                   li.setDomain(m_strDomainName);
                }
                m_sessionManager.setIdentity(m_strDocbase, li);
            }
           // Every session obtained here must be handed back through releaseSession().
           return m_sessionManager.getSession(m_strDocbase);
        }
        catch (DfException ex)
        {
           // Any failure, login included, is reported as the source being unavailable.
           throw new SourceUnavailableException(ex);
        }
    }

    /**
     * Releases a session obtained from getSession(), if any.
     */
    private synchronized void releaseSession(IDfSession session)
    {
        // A null session means getSession() failed, so there is nothing to release.
        if (m_sessionManager != null && session != null)
        {
            m_sessionManager.release(session);
        }
    }

    private String m_strDocbase = null;
    private String m_strFolder = null;
    private String m_strDomainName = null;
    private String m_strUsername = null;
    private String m_strPassword = null;
    private IDfSessionManager m_sessionManager = null;
}
