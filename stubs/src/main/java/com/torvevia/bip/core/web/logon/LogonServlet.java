// Stand-in of the platform: the sign-on page; POST user and password signs a user of the data file on and stores the enterprise session where the viewer reads it.
package com.torvevia.bip.core.web.logon;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.adv_ivcdzview.ViewerTools;
import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogonServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().println("Sign on: POST user and password to " + request.getRequestURI());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            IEnterpriseSession session = IEnterpriseSession.logon(request.getParameter("user"), request.getParameter("password"));
            String key = ViewerTools.getSessionVariableKey(ViewerTools.getAppKind(request), ViewerTools.SessionEnterprise);
            request.getSession().setAttribute(key, session);
            request.getSession().setAttribute("CDZ.ENTSESSION.NAME", key);
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().println("Signed on as " + session.getUserInfo().getUserName());
        } catch (SDKException e) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
        }
    }
}
