<%@ page contentType="application/json;charset=UTF-8" import="com.torvevia.adv_ivcdzview.*,com.crystaldecisions.sdk.framework.IEnterpriseSession,com.sap.webi.client.toolkit.SessionContext" %><%
// The viewer's start: the session objects of a signed-on user.
IEnterpriseSession es = (IEnterpriseSession) session.getAttribute(ViewerTools.getSessionVariableKey(ViewerTools.getAppKind(request), ViewerTools.SessionEnterprise));
if (es == null) {
	response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed on");
	return;
}
SessionContext sc = new SessionContextProvider().getSessionContext(es, session, request, false);
CleanupWebSession cws = (CleanupWebSession) session.getAttribute(ViewerTools.getSessionVariableKey("CleanupWebSession"));
if (cws == null) {
	cws = new CleanupWebSession();
	session.setAttribute(ViewerTools.getSessionVariableKey("CleanupWebSession"), cws);
}
cws.update(sc, es, null);
UserSettings us = new UserSettings();
us.init(es, request.getParameter("id"));
session.setAttribute(ViewerTools.getSessionVariableKey("UserSettings"), us);
InstanceManager im = InstanceManagerHelper.getInstanceManager(session);
if (im == null) {
	im = new InstanceManager();
	session.setAttribute(ViewerTools.SessionInstanceManager, im);
}
im.setUserSettings(us);
%>
