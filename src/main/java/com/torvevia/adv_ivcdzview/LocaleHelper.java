/*
 * Resolves locales: the document's locale comes from the document instance service, and the UI
 * locale comes from the user's platform profile with the browser request as fallback.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.toolbox.services.ServiceProvider;
import com.torvevia.sdk.core.context.IContext;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.security.IUserInfo;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LocaleHelper {
	
	public static Locale getDocumentLocale(IContext context, IDocumentInstance document){
		return  ServiceProvider.getDocumentInstanceService().getDocumentLocale(context, document);
	}
	
	// the code used to acquire the UI locale.
    public static Locale getUILocale(HttpServletRequest req) {
        Locale uiLocale = null;
        // getSession() creates a session when none exists.
        HttpSession httpSession = req.getSession();
        
        // EnterpriseSession can be null
        String sessionEnterprise = ViewerTools.getSessionVariableKey(ViewerTools.getAppKind(req), ViewerTools.SessionEnterprise);
        if(sessionEnterprise != null){
        	IEnterpriseSession entSession = (IEnterpriseSession)httpSession.getAttribute(sessionEnterprise);           
        	if (entSession != null) {
	    		try {
	    			IUserInfo userInfo = entSession.getUserInfo();
	    			if (userInfo != null) {
	    				// The profile locale is used only when the user has not chosen the default
	    				// locale; any error reading the user info is ignored.
	    				if (!userInfo.isUserDefaultLocale())
	    					uiLocale = userInfo.getLocale();
	    			}
	    		} catch (Exception e) {
	    		}
        	}
        }
        if (uiLocale == null) {
            // Falls back to the request locale, which the servlet API takes from Accept-Language
            // or else the server default.
            uiLocale = req.getLocale();
        }
        return uiLocale;
   }
}
