/*
 * Sends a document's current stylesheet to the browser as a .css attachment named after the
 * document. GET is passed to doPost, which takes a one-time query string from the session,
 * resolves the document through the session context and instance manager, and copies the
 * stylesheet stream to the response. On any exception the exception is saved in the session, and
 * the response is replaced by a small HTML page whose script redirects to the download error page.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.toolbox.services.ServiceProvider;
import com.torvevia.sdk.core.context.IContext;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.services.ServicesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class DownloadCSS
 */
public class DownloadCSS extends HttpServlet 
{
	private static final long serialVersionUID = 1L;

	/**
     * Default constructor. 
     */
    public DownloadCSS() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException	
	{
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        RequestWrapper objRequest =     new RequestWrapper();
		HttpSession			objSession =	request.getSession();
		DHTMLLogger		    _logger =		DHTMLLogger.getLogger( "com.torvevia.dhtml.DownloadCSS" );
		try {
			objRequest.onStart(request);
			
			// In order to download files with non-ascii file names, we try to set the character encoding to UTF-8.
			objRequest.setCharacterEncoding("UTF-8");
	
			// The query string is stored in the session before this request; it is removed right
			// after being applied, so each stored value serves one download.
			String sDownloadCSSQueryString = (String)objSession.getAttribute(ViewerTools.getSessionVariableKey("DOWNLOADCSS_QUERYSTRING"));
			objRequest.setQueryString(sDownloadCSSQueryString,false);
			objSession.removeAttribute(ViewerTools.getSessionVariableKey("DOWNLOADCSS_QUERYSTRING"));

            String sEntry = objRequest.getQueryParameter("sEntry", true );
            String currentViewer = objRequest.getQueryParameter("iViewerID", true );
            
            // Both the session context and the instance manager must already be in the session; if
            // either is absent the call fails and the error page is sent instead.
            IContext context = ((SessionContext) objSession.getAttribute(ViewerTools.getSessionContextVariable(request))).getCoreContext();
            IDocumentInstance document = ((InstanceManager) objSession.getAttribute(ViewerTools.SessionInstanceManager)).getDocumentFromStorageToken(context,sEntry,currentViewer);
            Properties docProperties = ServiceProvider.getDocumentInstanceService().getDocumentProperties(context, document);
			String sDocName = docProperties.getProperty("name");
            
			// The content type and attachment header are set before any body bytes are written,
			// while the response can still take headers.
			response.setContentType("text/css;charset=UTF-8");
			ViewerTools.setFileAttachmentHeader(response, request, sDocName, ".css");
            
            InputStream cssStream = ServicesHelper.getCssService().getCurrentCss(context, document);
            ServletOutputStream responseOutputStream = response.getOutputStream();

            int len;
            byte[] buffer = new byte[4096];
            try {
                // Copies in 4096-byte chunks and flushes after each one, so the browser receives
                // data while the stylesheet is still being read.
                while ( (len = cssStream.read(buffer)) != -1)
                {
                	responseOutputStream.write(buffer, 0, len);
                	responseOutputStream.flush();
                }
            } finally {
                // The stylesheet stream is closed even when a write fails; the exception then
                // reaches the catch below.
                cssStream.close();
            }
		} catch (Exception e) {
			// Store the exception in the session
			objSession.setAttribute(ViewerTools.getSessionVariableKey("DOWNLOAD_EXCEPTION"), e);
			// Clears the headers and buffered body of the failed download so the HTML error page
			// replaces them.
			response.reset();
			response.setDateHeader("expires", 0);
			response.setContentType("text/html;charset=UTF-8");
			try {
				PrintWriter writer = response.getWriter();
				writer.println("<html><head>");
				writer.println("<script language=\"javascript\">");
				writer.println("var url = '';");
				// The redirect uses parent._root when the parent frame defines it; otherwise it
				// cuts the current URL at /AnalyticalReporting/ and appends the viewer's error
				// page path.
				writer.println(" if (parent._root) {");
				writer.println("\t\turl = parent._root + 'errorPage4Download.jsp';");
				writer.println(" }");
				writer.println(" else {");
				writer.println("\t\tvar url = document.location.href;");
				writer.println("\t\tvar iPos = url.indexOf('/AnalyticalReporting/');");
				writer.println(" \t\tif (iPos >= 0) {");
				writer.println("       \turl = url.substring(0, iPos);");
				writer.println("  \t\t\turl\t= url + '/AnalyticalReporting/webiDHTML/viewer/errorPage4Download.jsp'");
				writer.println("  \t\t}");
				writer.println(" }");
				// location.replace loads the error page without adding a browser history entry.
				writer.println("location.replace(url);");
				writer.println("</script></head>");
				writer.println("</html>");
			}
			catch (Exception ex) { _logger.error("Failed to display error download CSS : " + ex.getMessage()); }
		}
	}
}
