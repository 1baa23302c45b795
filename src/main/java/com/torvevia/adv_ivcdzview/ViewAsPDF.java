/*
 * Serves a document as PDF, with GET and POST both handled by doPost. Parameters come from a query
 * string kept in the session rather than from the request, and nothing is written when that string
 * is absent. Without a docid, the document instance is looked up through the session's
 * InstanceManager, and paginated PDF output of the whole document, or of one report when sShowTabs
 * is true, is streamed back. With a docid, the request is handed to ContentViewer along with the
 * session's enterprise session. On any exception the exception and query string go into the
 * session, and the response becomes a small script page that sends the parent frame to an error
 * page.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.IDocumentOutput;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputProperties;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSource;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSourceFactory;
import com.torvevia.rebean.wi.services.IReportEngineOutputService;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.torvevia.webutil.ContentViewer;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.util.CoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ViewAsPDF extends HttpServlet {
    private static final long serialVersionUID = 1L;

    public ViewAsPDF() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Created before the try so the catch block can still read sNEV and sNewDoc from it.
        final RequestWrapper requestWrapper = new RequestWrapper();
        HttpSession session = request.getSession();

        // declare logger
        DHTMLLogger logger = DHTMLLogger.getLogger("com.torvevia.dhtml.ViewAsPDF");

        // Declared outside the try so the catch block can store it in the session; it is still
        // null there if the failure came before it was read.
        String sQueryString=null;
        try {
            // Clears any buffered headers and content before output starts.
            response.reset();
            requestWrapper.onStart(request);
            requestWrapper.setCharacterEncoding("UTF-8");
            // The parameters come from a query string held in the session, not from this request's
            // URL; without it the servlet returns with an empty response.
            sQueryString = (String)session.getAttribute(ViewerTools.getSessionVariableKey("VIEWASPDF_QUERYSTRING"));
            if (sQueryString == null)
                return;
            requestWrapper.setQueryString(sQueryString, false);
            
            // An empty or absent docid selects report-engine PDF generation; any other value goes
            // to ContentViewer.
            String sLocalPath = requestWrapper.getQueryParameter("docid",false,"");
            if (sLocalPath.equals("")) {
                
                String sEntryID = requestWrapper.getQueryParameter("sEntry", true);
                String iViewerID = requestWrapper.getQueryParameter("iViewerID",true);  
            
                // Only the exact string "true" selects single-report output; any other value,
                // including absence, outputs the whole document.
                boolean bShowTabs = (requestWrapper.getQueryParameter("sShowTabs",false,"false").equals("true") ? true : false);
                String userAgent = request.getHeader("user-agent");
                if(userAgent ==null){
                    userAgent = "";
                }
            
                // For a user-agent of "contype", in any letter case, only the PDF content type and
                // status 200 are sent, with no body and no document lookup.
                if(userAgent.equalsIgnoreCase("contype")){
                    response.setHeader("Content-Type", "application/pdf");
                    response.setStatus(HttpServletResponse.SC_OK);	
                    return;
                }                                	
                SessionContext sessionContext = (SessionContext)session.getAttribute(ViewerTools.getSessionContextVariable(request));
                IContext coreContext = sessionContext.getCoreContext();
                InstanceManager instanceManager = (InstanceManager)session.getAttribute(ViewerTools.SessionInstanceManager);
                // The instance comes from the session's InstanceManager, keyed by the entry and
                // viewer IDs read from the stored query string.
                IDocumentInstance instance = instanceManager.getDocumentFromStorageToken(coreContext , sEntryID, iViewerID);

                IReportEngineOutputProperties properties = (IReportEngineOutputProperties) CoreUtil.create(IReportEngineOutputProperties.class);
                properties.put("output.selected", "pdf");
                String sPrint = requestWrapper.getQueryParameter("sPrint",false,"false");
                IReportEngineOutputService outputService = (IReportEngineOutputService) Core.getService(IReportEngineOutputService.class);
                IReportEngineOutputSourceFactory sourceFactory = (IReportEngineOutputSourceFactory) CoreUtil.create(IReportEngineOutputSourceFactory.class);
                IReportEngineOutputSource reportOutputSource=null;
                // sPrint must be exactly "true" for the print-on-open property to be added.
                if (sPrint.equals("true"))
                {
                    // Browser will print file as soon as it's opened.
                    properties.put("output.format.pdf.printonopen", "yes");
                    
                }
                // Get report output source based on Report ID or Document.
                if (bShowTabs)
                {
                    reportOutputSource = sourceFactory.createReportOutputSource(requestWrapper.getQueryParameter("iReportID",true));
                }
                else
                {
                    reportOutputSource = sourceFactory.createDocumentOutputSource();
                }
                // Paginated mode is set for both whole-document and single-report output.
                properties.put("mode.selected", "paginated");
                // Get Paginated Output.
                IDocumentOutput output = outputService.getDocumentOutput(coreContext, instance, reportOutputSource, properties, false);

                // Get the streaming from the output object
                InputStream is = output.getInputStream();
                // Set correct content length of the response
                response.setContentLength((int)output.getLength());
                // Set correct content type
                response.setHeader("Content-Type", output.getMimeType());
                ServletOutputStream os = response.getOutputStream();
                byte[] outputByte = new byte[4096];
                int read;
                //copy binary contect to output stream
                try {
                    // Copies up to 4096 bytes at a time and flushes after each chunk, so data
                    // reaches the client as it is read.
                    while((read = is.read(outputByte)) != -1)
                    {
                        os.write(outputByte, 0, read);
                        os.flush();
                    }
                } finally {
                    // The input stream is closed even when writing to the client throws; only the
                    // input stream is closed here.
                    is.close();
                }
                                  
            }
            else
                com.torvevia.webutil.ContentViewer.view( sLocalPath,request,response,
                                    (IEnterpriseSession)session.getAttribute(ViewerTools.getSessionVariableKey(ViewerTools.getAppKind(request), ViewerTools.SessionEnterprise)));
        }
        catch (Exception e) 
        { 
            e.printStackTrace();
            // The exception and the query string are stored in the session under their VIEWASPDF
            // keys.
            session.setAttribute(ViewerTools.getSessionVariableKey("VIEWASPDF_EXCEPTION"), e);
            session.setAttribute(ViewerTools.getSessionVariableKey("VIEWASPDF_QUERYSTRING"), sQueryString);
            // Discards any still-buffered PDF headers or data so the HTML page replaces them; an
            // expires date of 0 marks the page as already expired.
            response.reset();
            response.setDateHeader("expires", 0);
            response.setContentType("text/html;charset=UTF-8");
            try { 
                //redirect to the error view as PDF page
                String sNEV = requestWrapper.getQueryParameter("sNEV",false,"no");
                String sNewDoc = requestWrapper.getQueryParameter("sNewDoc",false,"false");
                // With the defaults the query becomes "sNEV=no&sNewDoc=false".
                String sTempQS = "sNEV=" + sNEV + "&sNewDoc=" + sNewDoc;
                PrintWriter responseWriter = response.getWriter();
                responseWriter.println("<html><head>");  
                responseWriter.println("<script language=\"javascript\">");
                // The redirect runs only when the grandparent frame defines _root; otherwise the
                // page stays blank.
                responseWriter.println("if (parent.parent._root) {");
                // Quotes are escaped because the query string sits inside a single-quoted
                // JavaScript string.
                responseWriter.println("  var url = parent.parent._root + 'errorPage4ViewPDF.jsp?" + ViewerTools.escapeQuotes(sTempQS) + "';");
                responseWriter.println("  parent.location.replace(url);");
                responseWriter.println("}");
                responseWriter.println("</script></head>");
                responseWriter.println("</html>");
            } catch( Exception se ) { 
                // Failures while writing the error page are only logged, and the response is left
                // as it stands.
                logger.error("Failed to display error view as PDF: " + se.getMessage()); 
            } 
        }	
    }   
}
