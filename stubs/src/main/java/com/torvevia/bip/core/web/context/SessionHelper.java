// Stand-in of the platform: reads the enterprise session that the sign-on stored in the HTTP session.
package com.torvevia.bip.core.web.context;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.adv_ivcdzview.ViewerTools;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionHelper {
    public static IEnterpriseSession getEnterpriseSession(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (IEnterpriseSession) session.getAttribute(ViewerTools.getSessionVariableKey(ViewerTools.getAppKind(request), ViewerTools.SessionEnterprise));
    }
}
