/*
 * Ties a logon token and a SessionContext to an HTTP session and releases the context through the
 * session context manager. update is called with the current context and enterprise session, and
 * the previous context is released first when the default logon token has changed. When the object
 * is unbound from the HTTP session, valueUnbound calls dispose, which releases the current
 * context, clears the reference and sets the flag that isDisposed reports.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.core.CoreException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occamgr.internal.IDisposable;
import com.sap.webi.client.toolkit.SessionContext;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class CleanupWebSession
implements Serializable, IDisposable, HttpSessionBindingListener {
	private static final long serialVersionUID = 1L;
    private String _logonToken;
    private SessionContext _sessCtx;
    private boolean _isCleanedUp;
    private static final DHTMLLogger _logger;
   
    
    static {
        _logger = DHTMLLogger
                .getLogger("com.torvevia.dhtml.CleanupWebSession");
    }
    
    public CleanupWebSession ()
    {
    	_isCleanedUp = false ;
    	
    } // public CleanupWebSession()
    
    public void update(final SessionContext sessCtx,
            final IEnterpriseSession es,
            final Utils utils)
            throws Exception
	    {
	      // On the first call there is no earlier token to compare against, so nothing is released
	      // and the token is only recorded.
	      if (this._logonToken == null)
	      {
	        this._logonToken = es.getLogonTokenMgr().getDefaultToken();
	      } // if (this._logonToken == null)
	      else
	      {
	        String logonToken = es.getLogonTokenMgr().getDefaultToken();
	        // The comparison ignores case, so tokens that differ only in letter case count as the
	        // same logon; in that case the stored context reference is replaced at the end without
	        // being released.
	        if (!this._logonToken.equalsIgnoreCase(logonToken)) {
	          // destroy old _sessCtx
	          destroySessionContext(_sessCtx);
	        } // if (!this._logonToken.equalsIgnoreCase(logonToken))
	        this._logonToken = logonToken;
	      } // else of if (this._logonToken == null)
	      
	      // save the new _sessCtx
	      this._sessCtx = sessCtx;
	    } // public void update (...)
    
    public void dispose(final boolean bForce)
    {
      try
      {
        _logger.info("dispose --> Session timeout: destroy sessCtx"); //$NON-NLS-1$
        if (_sessCtx != null) {
          destroySessionContext(_sessCtx);
        } // if
        _logger.info("<-- Session timeout: destroy sessCtx"); //$NON-NLS-1$
      } // try
      catch (Exception e)
      {
        _logger.error("An error occured when cleaning up the web session:"); //$NON-NLS-1$
        _logger.error("msg:" + e.getMessage() + ", cause:" + e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
      } // catch (Exception e)
      finally
      {
        // Clearing the reference in finally means a later dispose finds null and does not try to
        // release the same context again, even if this release threw.
        _sessCtx = null;
      } // finally
      _isCleanedUp = true;
    } // public void dispose()
   
    public int getOrder()
    {
      return Integer.MIN_VALUE;
    }

    public boolean isDisposed()
    {
      return _isCleanedUp;
    }

    public String toString()
    {
      StringBuffer buffer = new StringBuffer();

      if (null != _logonToken) 
      {
        buffer.append("logonToken=" + this._logonToken); //$NON-NLS-1$
      }
      buffer.append("_sessCtx=" + (null != _sessCtx ? _sessCtx.toString() : "null")); //$NON-NLS-1$ //$NON-NLS-2$
      buffer.append("_isCleanedUp=" + _isCleanedUp); //$NON-NLS-1$

      return buffer.toString();
    }
    
    /**
     * A null context is ignored, and a context without login info only logs a warning. A
     * CoreException from the release is logged and swallowed, so callers such as update still go
     * on to store the new context.
     */
    private void destroySessionContext(SessionContext sessCtx)
            throws Exception
  {
    if (sessCtx != null) 
    {
      if (sessCtx.getLoginInfo() != null) 
      {
        try 
        {
          _logger.info(" TRY com.torvevia.sdk.core.CoreException:" + _sessCtx.toString());
          Utils.getSessionContextManager().releaseSessionContext(sessCtx.getLoginInfo());
        } // try
        catch (CoreException e) 
        {
          _logger.error(" CATCH com.torvevia.sdk.core.CoreException:" + _sessCtx.toString());
          e.printStackTrace();
        } // catch 
    } // if 
    else {
        _logger.warn("dispose --> Session timeout: this SessionContext has already been released");
		} // else
	}
} // private void destroySessionContext(SessionContext sessCtx)

	@Override
	public void valueUnbound(HttpSessionBindingEvent event) {
		// The servlet container calls this when the object is removed from the HTTP session or the
		// session is invalidated, which is how a session timeout leads to the release.
		dispose(true) ;
	} // public void valueUnbound(HttpSessionBindingEvent event)
	
	/**
	 * Binding records nothing; the token and context are only set through update.
	 */
	public void valueBound(HttpSessionBindingEvent event){
	}

} // END public class CleanupWebSession implements Serializable, IDisposable,
	// HttpSessionBindingListener
