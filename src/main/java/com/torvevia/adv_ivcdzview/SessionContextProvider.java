package com.torvevia.adv_ivcdzview;

import com.torvevia.sdk.core.context.IContext;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.webi.client.toolkit.Deployment;
import com.sap.webi.client.toolkit.LoginKey;
import com.sap.webi.client.toolkit.SessionContext;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * Session Context Provider
 * 
 */
public class SessionContextProvider implements Serializable
{
	/** The usual serial version UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the session context 
	 * 
	 * @param enterpriseSession The session
	 * @param httpSession The http session
	 * @param httpRequest The http request
	 * @param isRefresh If it's a refresh
	 * 
	 * @return A SessionContext
	 * @throws SDKException Thrown when the session context cannot be obtained
	 */
	public synchronized SessionContext getSessionContext(IEnterpriseSession enterpriseSession, HttpSession httpSession, HttpServletRequest httpRequest, boolean isRefresh) throws SDKException
	{	
		// Synchronized on this provider, so two requests sharing it cannot both build and store a
		// context at once. The context is cached in the HTTP session under a key derived from the
		// request.
		SessionContext sessionContext = (SessionContext) httpSession.getAttribute(ViewerTools.getSessionContextVariable(httpRequest));
		
		// A refresh always fetches a new match, even when a context is already cached.
		if (sessionContext == null || isRefresh)
		{
			String serializedSession = enterpriseSession.getSerializedSession();
			
			sessionContext = Utils.getSessionContextManager().matchSessionContext(Deployment.DHTML, serializedSession, true);
			
			if (!sessionContext.isLogged())
			{
				/* pass current user locale */
				Locale locale = LocaleHelper.getUILocale(httpRequest);
				// Locale and PVL info go into the login info before logon, so they are part of it
				// when the logon runs.
				sessionContext.getLoginInfo().set(LoginKey.LOCALE,locale);
				
				//Append PVL header to SessionContext
				Utils.appendPVLInfo(sessionContext, httpRequest);
				
				sessionContext.logonWithSerializedSession();
			}
			
			httpSession.setAttribute(ViewerTools.getSessionContextVariable(httpRequest), sessionContext);
			
			IContext ctx = sessionContext.getCoreContext();
			// The core context is stored next to the session context, so both attributes always
			// come from the same match.
			httpSession.setAttribute(ViewerTools.getGlobalContextVariable(httpRequest), ctx);
		}
		
		return sessionContext;
	}
}
