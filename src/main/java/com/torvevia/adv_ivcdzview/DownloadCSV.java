/*
 * Exports a document as a CSV download. doPost reads a one-time query string and a space-separated
 * CSV settings string from the session, and marks the download as in progress under a per-viewer
 * session key. With saveReport it builds a zip of CSV output through the report engine output
 * service, for the tabs listed in the session or for the whole document. With saveData it writes
 * data provider results as CSV, limited to the provider IDs listed in the session. On any
 * exception the exception is saved in the session and a redirecting HTML error page is sent; the
 * in-progress flag is removed in finally in every case.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.IDocumentOutput;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputProperties;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSource;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSourceFactory;
import com.torvevia.rebean.wi.services.IReportEngineOutputService;
import com.torvevia.rebean.wi.toolbox.services.ServiceProvider;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.resultset.service.ResultSetService;
import com.sap.sl.sdk.resultset.service.ResultSetContextualService;
import com.sap.sl.workspace.Workspace;
import com.sap.sl.workspace.service.WorkspaceService;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.csv.CharsetHelper;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.webi.client.toolkit.util.CoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class DownloadCSV
 */
public class DownloadCSV extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	Utils objUtils = new Utils ();

	/**
     * Default constructor. 
     */
    public DownloadCSV() {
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
        RequestWrapper objRequest            =       new RequestWrapper();
		HttpSession			objSession				=		request.getSession();
		String strCheckDownload = null;
		DHTMLLogger		_logger =		DHTMLLogger.getLogger( "com.torvevia.dhtml.DownloadCSV" );
		
	    // These no-cache headers are set before the try; reset in the catch clears them, which is
	    // why expires is set again there.
	    response.setHeader("Cache-Control", "no-cache");
	    response.addHeader("Pragma", "no-cache");
	    response.setDateHeader("expires", 0);
		
		try {
			_logger.info("--> download CSV");
			objRequest.onStart(request);

			// In order to download data with non-ascii data contents, we try to set the character encoding to UTF-8.
			objRequest.setCharacterEncoding("UTF-8");

			String sDownloadCSVQueryString = (String)objSession.getAttribute(ViewerTools.getSessionVariableKey("DOWNLOADCSV_QUERYSTRING"));
			objRequest.setQueryString(sDownloadCSVQueryString,false);
			objSession.removeAttribute(ViewerTools.getSessionVariableKey("DOWNLOADCSV_QUERYSTRING"));

			// Get query parameters
			String sEntry = objRequest.getQueryParameter("sEntry", true );
            String currentViewer = objRequest.getQueryParameter("iViewerID", true );
            // The in-progress key is per viewer; it stays null if an earlier step fails, and then
            // the finally block has nothing to remove.
            strCheckDownload = ViewerTools.getSessionVariableKey(currentViewer+".CheckDownloadProcess");
            
            boolean saveReport = false;
            boolean saveData = false;
            String sSaveReport = objRequest.getQueryParameter("saveReport", false, "N" );
            // An absent parameter defaults to "N"; "Y" or "A", in any case, selects the zip
            // export.
            if ( sSaveReport != null && !sSaveReport.equals("") && (sSaveReport.equalsIgnoreCase("Y") || sSaveReport.equalsIgnoreCase("A")))
            	saveReport = true;
            String sSaveData = objRequest.getQueryParameter("saveData", false, "N" );
            // Only "Y" selects the data export; when saveReport is also set, the zip branch runs
            // and this one is skipped.
            if ( sSaveData != null && !sSaveData.equals("") && sSaveData.equalsIgnoreCase("Y") )
            	saveData = true;
            objRequest.getQueryParameter("iReportID", true );
            String[] arrayOfTabs  = null;
            String[] arrayOfDps = null;
            // Tab names and data provider IDs chosen earlier; null or empty means the whole
            // document and every provider.
            arrayOfTabs = (String[]) objSession.getAttribute("arrReport"); 
            arrayOfDps = (String[]) objSession.getAttribute("arrDP");

            //set download is processing
            objSession.setAttribute(strCheckDownload, "true");

    		boolean bIsSafari = false;
    		String strUserAgent = request.getHeader("user-agent");
    		if ( null == strUserAgent )
    			strUserAgent = "";
    		// Lower-casing with the English locale keeps the match independent of the server's
    		// default locale; the flag only changes the content type in the data branch.
    		if (strUserAgent.toLowerCase(Locale.ENGLISH).indexOf("safari") > -1)
    			bIsSafari = true;

    		IContext context = ((SessionContext) objSession.getAttribute(ViewerTools.getSessionContextVariable(request))).getCoreContext();
            IDocumentInstance document = ((InstanceManager) objSession.getAttribute(ViewerTools.SessionInstanceManager)).getDocumentFromStorageToken(context, sEntry, currentViewer);

    		IReportEngineOutputProperties properties = (IReportEngineOutputProperties) CoreUtil.create(IReportEngineOutputProperties.class);
    		properties.put("mode.selected", "normal");
            Properties docProperties = ServiceProvider.getDocumentInstanceService().getDocumentProperties(context, document);
			String sDocName = docProperties.getProperty("name");
			String sDocID = "";
			if ( null == docProperties.getProperty("docrepoid") )
			{
				sDocID = "";
			}
			
			// get CSV parameters
            String strCsvKey = "CDZ." + currentViewer + ".CSV";
			String sParameters = (String)objSession.getAttribute(strCsvKey);
			objSession.removeAttribute(strCsvKey);
			String[] sParams = sParameters.split(" ");
			
			String sLineSeparator = "\r\n";
			String sStringDelimiter = sParams[0];
			String sColumnSeparator = sParams[1];
			if (sColumnSeparator.equals("Tab")) // Tabulation key label
				sColumnSeparator="\t";
			else if (sColumnSeparator.equals("")) // empty tab label
				sColumnSeparator=",";
			// The requested charset name is passed through CharsetHelper before use in either
			// branch.
			String sCharset = CharsetHelper.getSupportedCharset(sParams[2]);
						
			String sExtension = ".csv";
			String sContentType = "text/csv";
			
			if (saveReport || sSaveReport.equalsIgnoreCase("A"))
			{
				sExtension = ".zip";
				sContentType = "multipart/x-zip";
				
				// csv.ro output with the user's delimiter, separator and charset; the response is
				// sent as a zip.
				properties.put("output.selected", "csv.ro");
				properties.put("output.format.csv.char.delimiter", sStringDelimiter);
				properties.put("output.format.csv.column.separator", sColumnSeparator);
				properties.put("output.format.csv.charset", sCharset);
				
				IReportEngineOutputService service = ServicesHelper.getReportEngineOutputService();
				
				IReportEngineOutputSourceFactory factory = (IReportEngineOutputSourceFactory)CoreUtil.create(IReportEngineOutputSourceFactory.class);
				IReportEngineOutputSource outputSource = null;
				
				// One output source per tab, merged into one composite; the tab list is removed so
				// a later download without a new list exports the whole document.
				if (null != arrayOfTabs && arrayOfTabs.length > 0) { //Single and Multi Tabs case
					IReportEngineOutputSource[] reportOutputArray = new IReportEngineOutputSource[arrayOfTabs.length];
					for (int ireport=0; ireport < arrayOfTabs.length; ireport++) {
						reportOutputArray[ireport] = factory.createReportOutputSource(arrayOfTabs[ireport]);						
					}
					objSession.removeAttribute("arrReport");
					outputSource = factory.createCompositeOutputSource(reportOutputArray);
				} else { //Entire WebI Doc and all tabs case
					outputSource = factory.createDocumentOutputSource();
				}
			
				IDocumentOutput documentOutput = service.getDocumentOutput(context, document, outputSource, properties, false);
				InputStream inStream = documentOutput.getInputStream();
				
				// The length reported by the output is cast to int for the Content-Length header.
				response.setContentLength((int)documentOutput.getLength());
				response.setContentType(sContentType);
				ViewerTools.setFileAttachmentHeader(response, request, sDocName, sExtension);
	            ServletOutputStream responseOutputStream = response.getOutputStream();
	            int len;
	            byte[] buffer  =  new byte[4096];
	            try {
	                // Same chunked copy as the stylesheet download: 4096-byte reads, flushed after
	                // each write, stream closed in finally.
	                while ( (len = inStream.read(buffer)) != -1)
	                {
	                	responseOutputStream.write(buffer, 0, len);
	                	responseOutputStream.flush();
	                }
	            } finally {
	                inStream.close();
	            }
			} else if (saveData)
			{
				WorkspaceService dslWorkspaceService = null;
            	if (bIsSafari) sContentType = "application/csv"; 
       			Workspace workspace = ServicesHelper.getDocumentInstanceService().getWorkspace(context, document);
				dslWorkspaceService = DSLServicesHelper.getWorkspaceService(context);
				ResultSetService rsService = (ResultSetService) Core.getService(ResultSetContextualService.class, context);
				List<DataProvider> dataProviders = dslWorkspaceService.getDataProviders(workspace); 
				Iterator<DataProvider> iter = dataProviders.iterator();
				// With no providers, the results for the whole workspace are written as a single
				// CSV and the loop below does nothing.
				if (dataProviders.isEmpty()) {
					response.setContentType(sContentType);
					ViewerTools.setFileAttachmentHeader(response, request, sDocName, sExtension);
					rsService.getWorkspaceResultsAsCSV(workspace, sColumnSeparator, sStringDelimiter, sLineSeparator, sCharset, response.getOutputStream());
				}
	            while(iter.hasNext()) {
     				DataProvider dp = iter.next();
            		boolean bSelected = true;
     				if (null != dp) {

     					// With a non-empty ID list, a provider is written only if its ID matches
     					// an entry; otherwise every non-null provider is written.
     					if (arrayOfDps != null && arrayOfDps.length > 0) {
     						bSelected = false;
     						for (String dpId : arrayOfDps) {
     							if (dpId.equals(dp.getID())) {
     								bSelected = true;
     								break;
     							}
     						}
     					}
     					if (bSelected) {
     						response.setContentType(sContentType);
     						ViewerTools.setFileAttachmentHeader(response, request, sDocName, sExtension);
     						// Each selected provider's CSV is appended to the same output stream,
     						// so several selected providers end up in one downloaded file.
     						rsService.getResultsAsCSV(dp, -1, sColumnSeparator, sStringDelimiter, sLineSeparator, sCharset, response.getOutputStream());
     					}
    		    	 }
	            }
			}
			_logger.info("<-- download CSV");
		}
		catch ( Exception e )
		{
            // Saved under the same session key the stylesheet download uses, for the error page to
            // read.
            objSession.setAttribute(ViewerTools.getSessionVariableKey("DOWNLOAD_EXCEPTION"), e);
            try
			{
                // Drops partial output and headers; the expires header cleared here is set again
                // just after.
                response.reset();
                response.setDateHeader("expires", 0);
                response.setContentType("text/html;charset=UTF-8");
                ServletOutputStream outputWriter = response.getOutputStream();                
    			outputWriter.println("<html><head>");
    			outputWriter.println("<script language=\"javascript\">");
                outputWriter.println("var url = '';");
                // Same redirect script as the stylesheet download: parent._root if present, else
                // the path derived from /AnalyticalReporting/ in the current URL.
                outputWriter.println(" if (parent._root) {");
                outputWriter.println("\t\turl = parent._root + 'errorPage4Download.jsp';");
                outputWriter.println(" }");
                outputWriter.println(" else {");
                outputWriter.println("\t\tvar url = document.location.href;");
                outputWriter.println("\t\tvar iPos = url.indexOf('/AnalyticalReporting/');");
                outputWriter.println(" \t\tif (iPos >= 0) {");
                outputWriter.println("       \turl = url.substring(0, iPos);");
                outputWriter.println("  \t\t\turl\t= url + '/AnalyticalReporting/webiDHTML/viewer/errorPage4Download.jsp'");
                outputWriter.println("  \t\t}");
                outputWriter.println(" }");
                outputWriter.println("location.replace(url);");         
    			outputWriter.println("</script></head>");
    			outputWriter.println("</html>");
                
     		} catch ( Exception ex )
     		{
     			_logger.error( "Failed to display error download CSV: " + ex.getMessage() );
     		}
		}
		finally
		{
			//set download process is done and flag removed
			if (strCheckDownload != null)
			{
				// Clears the in-progress flag whether the download succeeded or failed.
				objSession.removeAttribute(strCheckDownload);
			}
		}
	}
}
