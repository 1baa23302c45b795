// Stand-in of the platform: the trusted-session filter; a request passes on only in a valid signed-on session, else it is refused.
package com.torvevia.bip.core.web.boetrustguard;

import com.torvevia.bip.core.web.context.SessionHelper;
import com.torvevia.webutil.internal.Helper;
import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BOETrustValidateFilter implements Filter {
    public void init(FilterConfig config) throws ServletException {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (Helper.isSessionValid(SessionHelper.getEnterpriseSession((HttpServletRequest) request))) chain.doFilter(request, response);
        else ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN, "Not a trusted session");
    }

    public void destroy() {}
}
