/*
 * Streams a rendered document to the browser as PDF, XLS, XLSX or text. doGet hands over to
 * doPost, which reads a query string parked in the session and resolves the document instance
 * through the session's InstanceManager. It then picks an output source: from the user's JSON
 * print options via createReportEngineOutputSource, from the current report's pages, from a stored
 * list of reports, or the whole document. It fills the output properties (print options via
 * setUserPrintOptions, then format, mode and dpi) and copies the engine's output stream to the
 * response. Two session flags, whose keys are derived from the viewer ID, track the download. On
 * any exception the error is stored in the session and a small HTML page redirects the browser to
 * an error page.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.IDocumentOutput;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputProperties;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSource;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSourceFactory;
import com.torvevia.rebean.wi.services.IDocumentCommentaryService;
import com.torvevia.rebean.wi.services.IDocumentInstanceService;
import com.torvevia.rebean.wi.services.IReportEngineOutputService;
import com.torvevia.rebean.wi.toolbox.services.ServiceProvider;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.webi.client.toolkit.util.CoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class DownloadPDForXLS
 */
public class DownloadPDForXLS extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET and POST requests go through exactly the same download logic.
		this.doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		RequestWrapper reqWrapper = new RequestWrapper();

		HttpSession session = request.getSession();

		DHTMLLogger logger = DHTMLLogger
				.getLogger("com.torvevia.dhtml.DownloadPDForXLS");
		// Caching is disabled on the normal path; the error path resets the response and has to
		// set the expiry header again.
		response.setHeader("Cache-Control", "no-cache");
		response.addHeader("Pragma", "no-cache");
		response.setDateHeader("expires", 0);

		// Declared outside the try so the finally block can remove the flag; it stays null if the
		// request fails before the key is computed, and then nothing is removed.
		String sCheckProcessKey = null;

		try {
			logger.info("--> download PDF or XLS");

			// onStart runs first, and the query string it would expose is then replaced by the one
			// stored in the session.
			reqWrapper.onStart(request);

			reqWrapper.setCharacterEncoding("UTF-8");

			// retrieve encoded query string stored in session
			String sEncodedCmsQueryString = (String) session
					.getAttribute(ViewerTools
							.getSessionVariableKey("DOWNLOADPDFORXLS_QUERYSTRING"));
			// The stored query string is consumed once: it is removed from the session right after
			// being read, so a repeated request in the same session does not find it again.
			reqWrapper.setQueryString(sEncodedCmsQueryString, false);
			session.removeAttribute(ViewerTools
					.getSessionVariableKey("DOWNLOADPDFORXLS_QUERYSTRING"));
			
			// retrieve entry name (sEntry=...) from query string
			String sEntry = reqWrapper.getQueryParameter("sEntry", true);

			// retrieve viewer ID (iViewerID=...) from query string
			String iViewerID = reqWrapper.getQueryParameter("iViewerID", true);

			// retrieve session key to indicate if Download process is
			// finished...
			sCheckProcessKey = ViewerTools
					.getSessionVariableKey(iViewerID + ".CheckDownloadProcess");

			// retrieve session key for download process
			String downloadProcessOK = ViewerTools
					.getSessionVariableKey(iViewerID + ".downloadProcessOK");

			// retrieve viewType param
			String sViewType = reqWrapper.getQueryParameter("viewType", true);

			String saveReport = reqWrapper
					.getQueryParameter("saveReport", false, "N");
			// printOptions carries JSON text; when present it takes priority over the
			// CurrentReport and saveReport parameters.
			String printInfo = reqWrapper.getQueryParameter("printOptions");
			// Get DPI setting
			String dpi = reqWrapper.getQueryParameter("dpi");

			// determine if we print current report
			String sCurrentReport = reqWrapper
					.getQueryParameter("CurrentReport", false, "N");

			// retrieve report to print or report to save
			String[] arrReport = (String[]) session.getAttribute("arrReport");

			// set Check Download process to "true"
			session.setAttribute(sCheckProcessKey, "true");

			logger.info("viewType=" + sViewType);

			// A PDF request whose user-agent is exactly "contype" (any case) gets only a
			// Content-Type header and status 200, with no body and before any document is
			// resolved; a null header is turned into "" so equalsIgnoreCase cannot throw.
			if (sViewType.equals("P")) {
				String useragent = request.getHeader("user-agent");
				if (null == useragent)
					useragent = "";
				if (useragent.equalsIgnoreCase("contype")) {
					response.setHeader("Content-Type", "application/pdf");

					// send immediate reply to client
					response.setStatus(HttpServletResponse.SC_OK);
					return;
				}
			}

			// If the session has no context under this key, sc is null and the next line throws;
			// the outer catch then serves the error page.
			SessionContext sc = (SessionContext) session
					.getAttribute(ViewerTools.getSessionContextVariable(request));

			IContext context = sc.getCoreContext();

			// retrieve instance manager
			InstanceManager instanceMgr = (InstanceManager) session
					.getAttribute(ViewerTools.SessionInstanceManager);

			// resolve document instance from storage token
			IDocumentInstance document = instanceMgr
					.getDocumentFromStorageToken(context, sEntry, iViewerID);

			// create output properties
			IReportEngineOutputProperties prop = (IReportEngineOutputProperties) CoreUtil
					.create(IReportEngineOutputProperties.class);

			// Stays "normal" for every format except PDF, which switches it to "paginated".
			String mode = "normal";

			IReportEngineOutputService outputService = ServicesHelper
					.getReportEngineOutputService();

			IReportEngineOutputSourceFactory reportEngOutFactory = (IReportEngineOutputSourceFactory) CoreUtil
					.create(IReportEngineOutputSourceFactory.class);

			// Can remain null when saveReport is Y but the stored report list is missing or empty,
			// when page is not All, Current or PageRange, or when the JSON Range is unrecognised;
			// it is passed on as null in those cases.
			IReportEngineOutputSource reportEngineOutputSrc = null;

			String reportID = "";
			String printRange = "";
			String page = "";

			// A missing "Range" or "PageNumber" key makes getString throw JSONException, which
			// ends in the outer catch and the error page.
			if (null != printInfo) {
				// Print using user setting
				JSONObject json = new JSONObject(printInfo);
				printRange = json.getString("Range");
				page = json.getString("PageNumber");
				reportID = reqWrapper.getQueryParameter("iReportID", true);
				reportEngineOutputSrc = createReportEngineOutputSource(
						printRange, page, context, document, reportID);
				// Set user print info...
				setUserPrintOptions(json, prop);
			} else if (sCurrentReport.equalsIgnoreCase("Y")) {
				// Print current report
				reportID = reqWrapper.getQueryParameter("iReportID", true);
				page = reqWrapper.getQueryParameter("page", true);
				if (page.equals("All")) {
					reportEngineOutputSrc = reportEngOutFactory
							.createReportOutputSource(reportID);
				}
				if (page.equals("Current")) {
					String iPage = reqWrapper.getQueryParameter("iPage", true);
					// iPage is 1-based while the factory takes a 0-based index: iPage "3" gives
					// index 2.
					int currentPageIndex = Integer.parseInt(iPage) - 1;
					reportEngineOutputSrc = reportEngOutFactory
							.createReportPageOutputSource(reportID,
									currentPageIndex);
				}

				if (page.equals("PageRange")) {
					String iPageStart = reqWrapper.getQueryParameter(
							"iPageStart", true);
					String iPageEnd = reqWrapper.getQueryParameter("iPageEnd",
							true);

					// Both bounds are 1-based and shifted down by one: start 2, end 5 gives pages
					// 1 to 4; start and end both 4 gives the single page 3.
					int startPageIndex = Integer.parseInt(iPageStart);
					int endPageIndex = Integer.parseInt(iPageEnd);
					if (endPageIndex == startPageIndex) {
						reportEngineOutputSrc = reportEngOutFactory
								.createReportPageOutputSource(reportID,
										startPageIndex - 1);
					} else {
						reportEngineOutputSrc = reportEngOutFactory
								.createConsecutiveReportPagesOutputSource(
										reportID, startPageIndex - 1,
										endPageIndex - 1);
					}
				}
			} else if (saveReport.equalsIgnoreCase("Y")) {
				// selected reports
				if ((arrReport != null) && (arrReport.length > 0)) {
					// One source is made per stored report ID and all are combined into a
					// composite; the list is removed only when it was non-empty, so a later save
					// must store it again.
					IReportEngineOutputSource[] ros = new IReportEngineOutputSource[arrReport.length];
					for (int i = 0; i < arrReport.length; i++) {
						ros[i] = reportEngOutFactory
								.createReportOutputSource(arrReport[i]);
					}
					reportEngineOutputSrc = reportEngOutFactory
							.createCompositeOutputSource(ros);
					// release the stored report list
					session.removeAttribute("arrReport");
				}
			} else {
				// Default print
				reportEngineOutputSrc = reportEngOutFactory
						.createDocumentOutputSource();
			}

			// The commentary check has its own try so any failure only logs a warning; when
			// comments exist the page cache is turned off for this output.
			try {
				IDocumentCommentaryService docCommentService = (IDocumentCommentaryService) Core
						.getService(IDocumentCommentaryService.class);
				if (docCommentService.isServiceAvailable(context, document)) {
					// we need to check whether the document has commentaries
					// eventually
					if (docCommentService.hasComment(context, document)) {
						// in this case, we need to disable cache because
						// document contains comments
						prop.put("cache.page.enabled", "no");
					}
				}
			} catch (Exception e) {
				// commentary detection is optional
				logger.warn("  Cannot detect if document has comments.");
			}

			// X and XX set the optimised flag to "no"; O and XO set the same key to "yes" below,
			// so xlsx output is also controlled by this xls key.
			if (sViewType.equalsIgnoreCase("X")
					|| sViewType.equalsIgnoreCase("XX")) {
				// for Excel we explicitly do not use the optimised format by
				// default
				prop.put("output.format.xls.optimised", "no");
			}

			// download PDF
			String fileExtension = null;
			// Each format branch sets the extension and content type; an unknown view type throws,
			// and the outer catch serves the error page.
			String contentType = null;
			if (sViewType.equalsIgnoreCase("P")) {
				logger.debug(" download PDF");

				mode = "paginated";
				prop.put("output.selected", "pdf");
				prop.put("output.format.pdf.show.bookmarks",
						reqWrapper.getQueryParameter("bookmarks", false, "no"));

				fileExtension = ".pdf";
				contentType = "application/pdf";

				// With view type "P" the earlier check has already returned, so this branch only
				// fires when the type arrives in lower case, "p".
				if ("contype".equalsIgnoreCase(request.getHeader("User-Agent"))) {
					response.setHeader("Content-Type", contentType);
					return;
				}
			}
			// download XLS
			else if (sViewType.equalsIgnoreCase("X")) {
				logger.debug(" download XLS");
				prop.put("output.selected", "xls");

				fileExtension = ".xls";
				contentType = "application/vnd.ms-excel";
			}
			// download Optimized XLS
			else if (sViewType
					.equalsIgnoreCase("O")) {
				logger.debug(" download Optimized XLS");
				prop.put("output.selected", "xls");
				prop.put("output.format.xls.optimised", "yes");

				fileExtension = ".xls";
				contentType = "application/vnd.ms-excel";
			}
			// download XLSX
			else if (sViewType.equalsIgnoreCase("XX")) {
				logger.debug(" download XLSX");
				prop.put("output.selected", "xlsx");

				fileExtension = ".xlsx";
				contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			}
			// download Optimized XLSX
			else if (sViewType.equalsIgnoreCase("XO")) {
				logger.debug(" download Optimized XLSX");
				prop.put("output.selected", "xlsx");
				prop.put("output.format.xls.optimised", "yes");

				fileExtension = ".xlsx";
				contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			}
			// download TXT
			else if (sViewType.equalsIgnoreCase("T")) {
				logger.debug(" download Text");
				prop.put("output.selected", "txt");

				fileExtension = ".txt";
				contentType = "application/txt";
			} else {
				throw new Exception("Unknown document view type: " + sViewType);
			}

			// set mode
			prop.put("mode.selected", mode);

			// get document instance service
			IDocumentInstanceService docInstanceService = ServiceProvider
					.getDocumentInstanceService();

			// apply dpi when given
			if (dpi != null) {
				// "default" in any case becomes an empty string, so output.dpi is not set, yet the
				// document property is still written: dpi=DEFAULT on a PDF gives
				// default_dpi_pdf="".
				if (dpi.compareToIgnoreCase("default") == 0) {
					dpi = "";
				}
				if (!dpi.isEmpty()) {
					prop.put("output.dpi", dpi);
				}

				// Set the dpi setting to document
				Properties docProp = new Properties();
				// Only PDF uses the pdf key; every other view type, text included, writes
				// default_dpi_xls.
				if (sViewType.equalsIgnoreCase("P")) {
					docProp.setProperty("default_dpi_pdf", dpi);
				} else {
					docProp.setProperty("default_dpi_xls", dpi);
				}
				docInstanceService.setDocumentProperties(context, document,
						docProp);
			}

			// retrieve output for document
			IDocumentOutput docOutput = outputService.getDocumentOutput(
					context, document, reportEngineOutputSrc, prop, false);

			// downloadProcessOK is set once the engine has returned a stream, before any byte is
			// sent, so it marks that output was produced, not that the transfer finished.
			InputStream is = docOutput.getInputStream();

			// set Download process to "true"
			session.setAttribute(downloadProcessOK, "true");

			// The document's "name" property becomes the download file name, with the extension
			// chosen above.
			Properties docProperties = docInstanceService
					.getDocumentProperties(context, document);
			String docName = docProperties
					.getProperty("name");

			// set HTTP response header for content length
			response.setContentLength((int) docOutput.getLength());

			// set HTTP response header for content type
			response.setContentType(contentType);

			// set HTTP response header for content file name
			ViewerTools.setFileAttachmentHeader(response, request, docName,
					fileExtension);

			// return file to client
			ServletOutputStream osResponse = response.getOutputStream();
			// The output is copied in 4096-byte chunks and flushed after each one; the input
			// stream is closed in finally even if a write fails, and the failure still reaches the
			// outer catch.
			int iBufferLength = 4096;
			byte[] byt = new byte[iBufferLength];
			try {
				while (true) {
					int i = is.read(byt);
					if (i == -1)
						break;
					osResponse.write(byt, 0, i);
					osResponse.flush();
				}
			} finally {
				is.close();
			}

			logger.info("<-- download PDF or XLS");
		} catch (Exception e) {
			// The exception is kept in the session so a later request in the same session can read
			// it.
			session.setAttribute(ViewerTools
					.getSessionVariableKey("DOWNLOAD_EXCEPTION"), e);

			try {
				// clean response output...
				response.reset();

				response.setDateHeader("expires", 0);
				response.setContentType("text/html;charset=UTF-8");
				ServletOutputStream sos = response.getOutputStream();
				sos.println("<html><head>");
				sos.println("<script language=\"javascript\">");

				sos.println("var url = '';");

				// if parent has _root defined, use it to build the error page
				// url, else derive it from the current location
				sos.println(" if (parent._root) {");
				sos.println("\t\turl = parent._root + 'errorPage4Download.jsp';");
				sos.println(" }");
				sos.println(" else {");
				sos.println("\t\tvar url = document.location.href;");
				sos.println("\t\tvar iPos = url.indexOf('/AnalyticalReporting/');");
				sos.println(" \t\tif (iPos >= 0) {");
				sos.println("       \turl = url.substring(0, iPos);");
				sos
						.println("  \t\t\turl\t= url + '/AnalyticalReporting/webiDHTML/viewer/errorPage4Download.jsp'");
				sos.println("  \t\t}");
				sos.println(" }");

				// location.replace swaps the current entry instead of adding one, so the failed
				// download is not left in the browser history.
				sos.println("location.replace(url);");
				sos.println("</script></head>");
				sos.println("</html>");
			} catch (Exception ex) {
				logger
						.error("Failed to display error download PDF or XLS: "
								+ ex.getMessage());
			}
		} finally {
			// definitively remove the CheckDownloadProcess field after using
			// it...
			if (sCheckProcessKey != null) {
				// Runs on success, on the early contype returns and on errors alike, so the
				// CheckDownloadProcess flag never outlives the request once its key exists.
				session.removeAttribute(sCheckProcessKey);
			}
		}
	}

	/**
	 * Copies page size, margins, scaling and orientation from the print-options JSON into the
	 * output properties as plain strings; scaling uses Adjusto.percentage when Adjusto.selected is
	 * true, otherwise FitTo wide and tall. A missing key throws JSONException, which is swallowed:
	 * properties put before it stay and later ones are skipped, e.g. no "Margins" keeps width and
	 * height but sets no margins, scaling or orientation.
	 */
	private void setUserPrintOptions(JSONObject printInfo,
			IReportEngineOutputProperties prop) {
		try {
			String pageWidth = printInfo.getString("PageWidth");
			String pageHeight = printInfo.getString("PageHeight");
			prop.put("page.format.dimension.width", pageWidth);
			prop.put("page.format.dimension.height", pageHeight);

			JSONObject margins = printInfo.getJSONObject("Margins");
			prop.put("page.format.margin.top", margins
					.getString("Top"));
			prop.put("page.format.margin.bottom", margins
					.getString("Bottom"));
			prop.put("page.format.margin.left", margins
					.getString("Left"));
			prop.put("page.format.margin.right", margins
					.getString("Right"));

			JSONObject scaling = printInfo.getJSONObject("Scaling");
			JSONObject adjusto = scaling.getJSONObject("Adjusto");
			boolean adjustoSel = adjusto.getBoolean("selected");
			if (adjustoSel) {
				String percentage = adjusto.getString("percentage");
				prop.put("page.scaling.factor",
						percentage);
			} else {
				JSONObject fitTo = scaling.getJSONObject("FitTo");
				String fitToWide = fitTo.getString("fitToWide");
				String fitToTall = fitTo.getString("fitToTall");
				prop.put("page.scaling.wide", fitToWide);
				prop.put("page.scaling.tall", fitToTall);
			}

			String orientation = printInfo.getString("Orientation");
			prop.put("page.format.orientation",
					orientation);
		} catch (JSONException e) {
		}
	}

	/**
	 * Maps the JSON Range to an output source: AllReports gives the whole document, CurrentReport
	 * the report, CurrentPage the report's current page, PageNumber the parsed page list; any
	 * other value returns null. sUserPrintInfo is read only for PageNumber.
	 */
	private IReportEngineOutputSource createReportEngineOutputSource(
			String sPrintingType, String sUserPrintInfo, IContext context,
			IDocumentInstance document, String sReportID) {

		IReportEngineOutputSource reportEngineOutputSrc = null;
		if (sPrintingType.equals("AllReports")) {
			IReportEngineOutputSourceFactory reportEngOutFactory = (IReportEngineOutputSourceFactory) CoreUtil
					.create(IReportEngineOutputSourceFactory.class);
			reportEngineOutputSrc = reportEngOutFactory
					.createDocumentOutputSource();
		} else if (sPrintingType.equals("CurrentReport")) {
			IReportEngineOutputSourceFactory reportEngOutFactory = (IReportEngineOutputSourceFactory) CoreUtil
					.create(IReportEngineOutputSourceFactory.class);
			reportEngineOutputSrc = reportEngOutFactory
					.createReportOutputSource(sReportID);
		} else if (sPrintingType.equals("CurrentPage")) {
			// The index from the navigation state is passed on unchanged, unlike user-typed page
			// numbers, which are shifted down by one.
			int currentPageIndex = ServiceProvider.getDocumentInstanceService()
					.getReportNavigationState(context, document, sReportID)
					.getCurrentPageIndex();

			IReportEngineOutputSourceFactory reportEngOutFactory = (IReportEngineOutputSourceFactory) CoreUtil
					.create(IReportEngineOutputSourceFactory.class);
			reportEngineOutputSrc = reportEngOutFactory
					.createReportPageOutputSource(sReportID, currentPageIndex);
		} else if (sPrintingType.equals("PageNumber")) {
			ArrayList<IReportEngineOutputSource> repoSrcList = new ArrayList<IReportEngineOutputSource>();
			String[] pageInfo = null;
			// Splits on ";" and then, if a comma is present, splits again on ","; that second
			// split replaces the first, so "1;2,3" yields "1;2" and "3", and parseInt on "1;2"
			// throws NumberFormatException.
			if (sUserPrintInfo.indexOf(";") >= 0) {
				pageInfo = sUserPrintInfo.split(";");
			}
			if (sUserPrintInfo.indexOf(",") >= 0) {
				pageInfo = sUserPrintInfo.split(",");
			}
			if (pageInfo != null) {
				for (String pageString : pageInfo) {
					// A piece "a-b" becomes consecutive pages a-1 to b-1 and a plain number n
					// becomes page n-1: "1,3-5" gives page 0 plus pages 2 to 4; a piece with a
					// space, as in "3, 5", fails in parseInt.
					if (pageString.indexOf("-") >= 0) {
						String[] pageRange = pageString.split("-");
						if (pageRange != null) {
							int startPageIndex = Integer.parseInt(pageRange[0]) - 1;
							int endPageIndex = Integer.parseInt(pageRange[1]) - 1;
							IReportEngineOutputSourceFactory factory = (IReportEngineOutputSourceFactory) CoreUtil
									.create(IReportEngineOutputSourceFactory.class);
							IReportEngineOutputSource src = factory
									.createConsecutiveReportPagesOutputSource(
											sReportID, startPageIndex,
											endPageIndex);
							repoSrcList.add(src);
						}

					} else {
						int startPageIndex = Integer.parseInt(pageString) - 1;
						IReportEngineOutputSourceFactory factory = (IReportEngineOutputSourceFactory) CoreUtil
								.create(IReportEngineOutputSourceFactory.class);
						IReportEngineOutputSource src = factory
								.createReportPageOutputSource(sReportID,
										startPageIndex);
						repoSrcList.add(src);
					}
				}
			} else {
				// With no separator the whole text is one range or one page: "2-4" gives pages 1
				// to 3, "7" gives page 6.
				if (sUserPrintInfo.indexOf("-") >= 0) {
					String[] pageRange = sUserPrintInfo.split("-");
					if (pageRange != null) {
						int startPageIndex = Integer.parseInt(pageRange[0]) - 1;
						int endPageIndex = Integer.parseInt(pageRange[1]) - 1;
						IReportEngineOutputSourceFactory factory = (IReportEngineOutputSourceFactory) CoreUtil
								.create(IReportEngineOutputSourceFactory.class);
						IReportEngineOutputSource src = factory
								.createConsecutiveReportPagesOutputSource(
										sReportID, startPageIndex, endPageIndex);
						repoSrcList.add(src);
					}

				} else {
					int startPageIndex = Integer.parseInt(sUserPrintInfo) - 1;
					IReportEngineOutputSourceFactory factory = (IReportEngineOutputSourceFactory) CoreUtil
							.create(IReportEngineOutputSourceFactory.class);
					IReportEngineOutputSource src = factory
							.createReportPageOutputSource(sReportID,
									startPageIndex);
					repoSrcList.add(src);
				}
			}
			// The list is copied into an array and always wrapped in a composite source, even when
			// it holds a single page source.
			int i = 0;
			IReportEngineOutputSource[] ros = new IReportEngineOutputSource[repoSrcList
					.size()];
			for (IReportEngineOutputSource item : repoSrcList) {
				ros[i++] = item;
			}
			IReportEngineOutputSourceFactory factory = (IReportEngineOutputSourceFactory) CoreUtil
					.create(IReportEngineOutputSourceFactory.class);
			reportEngineOutputSrc = factory.createCompositeOutputSource(ros);
		}
		return reportEngineOutputSrc;
	}

}
