<%@ page contentType="application/json;charset=UTF-8" import="com.torvevia.adv_ivcdzview.*,com.crystaldecisions.sdk.framework.IEnterpriseSession,com.sap.webi.client.toolkit.SessionContext" %><%
// The viewer's start: the session objects of a signed-on user, then the document (or a download of it).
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
String viewer = request.getParameter("iViewerID");
String handler = request.getParameter("download");
if (handler != null && handler.matches("DownloadCSS|DownloadCSV|DownloadPDForXLS|ViewAsPDF")) {
	session.setAttribute(ViewerTools.getSessionVariableKey(handler.toUpperCase() + "_QUERYSTRING"), java.net.URLDecoder.decode(request.getQueryString(), "UTF-8"));
	if (request.getParameter("csv") != null)
		session.setAttribute("CDZ." + viewer + ".CSV", request.getParameter("csv"));
	if (request.getParameterValues("arrReport") != null)
		session.setAttribute("arrReport", request.getParameterValues("arrReport"));
	if (request.getParameterValues("arrDP") != null)
		session.setAttribute("arrDP", request.getParameterValues("arrDP"));
	request.getRequestDispatcher("/" + handler).forward(request, response);
	return;
}
while (viewer != null && viewer.matches("\\d+") && im.getInstanceList().size() <= Integer.parseInt(viewer))
	im.newViewerInstance();
RequestWrapper rw = new RequestWrapper();
rw.onStart(request);
out.print(new InitDocument(es, us, sc.getCoreContext(), session, request, rw, new InputFormsFactory()).getInfo());
%>
