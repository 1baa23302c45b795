// Stand-in of the platform: web helpers for the session check and the way to the sign-on page.
package com.torvevia.webutil.internal;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Helper {
    public static boolean isSessionValid(IEnterpriseSession session) {
        return session != null && session.isValid();
    }

    public static void redirectToLogonPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(request.getContextPath() + "/logon");
    }
}
