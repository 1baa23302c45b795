/*
 * Serves a JSP-based report viewer: it loads viewer settings from classpath properties, builds
 * HTML and JavaScript error and session-expiry pages, and supplies string, URL-encoding and
 * query-string helpers. Request parameters can be overridden in request scope. replaceQueryString
 * writes name/value attributes, marks dropped names with the text "null" and records the new
 * order. getQueryParameter and getQueryString then read those attributes ahead of the real query
 * string. Error output flows from an exception's message through getFormattedErrorMsg and
 * getHTMLElement4Trace into a full page from errorManager or a script from displayErrorMsg and
 * incErrorMsg. The errorManager overloads splice extra script in before the page's </head>.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.ReportDictionary;
import com.torvevia.rebean.wi.ReportExpression;
import com.sap.webi.client.toolkit.LoginKey;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.SessionContextManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

/**
 * Holds per-instance state: the loaded configuration, the far-east language list and two calendar
 * caches. Many methods are synchronized on the instance, so when one instance is shared, those
 * calls run one at a time.
 */
public class Utils implements Serializable {

	private Hashtable objRes = null;
	private String[] arrFELanguages = new String[0];
	private Hashtable objCalendarMonthRes = null;
	private Hashtable objCalendarDayRes = null;

	/**
	 * Defaults that loadViewerConfig replaces when webiviewer.properties defines the same keys.
	 */
	private String LOCAL_FOLDER = "language";
	private String LOCAL_FILE = "resource.msg";
	private String DEFAULT_CONTEXT = "cdz";
	private String VIEWER_CONTEXT = "viewers/cdz";
	
	
	/**
	 * Static, so a loadViewerConfig call on any instance changes the value seen by every instance.
	 */
	public static String DRILLBAR_HEIGHT = "40";
	/**
	 * Stays null until loadViewerConfig runs. It then holds webiviewer.properties, every
	 * charset.properties entry and a normalized "os.name".
	 */
	public Properties objConfig = null;
	public Properties objCharset = null;
	static BitSet dontNeedEncoding;
	/**
	 * Equals 32. It is subtracted from a lowercase hex digit to get its uppercase form.
	 */
	static final int caseDiff = ('a' - 'A');
	/**
	 * Default limit used by the one-argument truncateURLEncodeUTF8.
	 */
	static final int MAX_UTF8_LENGTH = 100;
	static DHTMLLogger _dhtmlLogger = null;
	
	/**
	 * Characters left unencoded by URLEncodeUTF8:
	 * lower and upper case letters, digits, "-_.*" and space (written as '+').
	 */
	static {
		// Indexed by byte value 0 to 255. URLEncodeUTF8 converts negative bytes into this range
		// before testing a bit.
		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set(' '); // encoding a space to a + is done in the encode method
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
	}

	/**
	 * Truncates to at most 100 encoded characters.
	 */
	public String truncateURLEncodeUTF8(String sval) {
		return(truncateURLEncodeUTF8(sval,MAX_UTF8_LENGTH));
	}
		// Shortens the value until its URL-encoded form fits into utf8length characters
		public String truncateURLEncodeUTF8(String sval,int utf8length) {
			// Cuts to utf8length characters first, since the encoded form is never shorter than
			// the raw text when every character needs encoding. A null sval throws here.
			if (sval.length() >= utf8length)
				sval = sval.substring(0, utf8length);
			String encoded = ViewerTools.URLEncodeUTF8(sval);
	
			// Drops one trailing character per pass and re-encodes until the result fits or one
			// character is left, so the result can still exceed the limit. Example: limit 10 and
			// three characters that each encode to 6 give 18, then 12, then 6 with one character,
			// and the loop stops. An empty string skips the loop because i starts at -1.
			int i = sval.length()-1;
			while (i > 0 && encoded.length() > utf8length) {
				sval = sval.substring(0,i);
				i--;
				encoded = ViewerTools.URLEncodeUTF8(sval);
			}
			return (encoded);
		}

	/**
	 * Prints a timestamp, with the request URI and query when a request is given, and then the
	 * trace text to standard output.
	 */
	public synchronized boolean traceScript(String sTrace, HttpServletRequest request) {
		boolean blnError = false;

		if ((null != sTrace) && (!sTrace.equals(""))) {
			// Built per call because SimpleDateFormat keeps mutable state. The pattern gives text
			// such as 03/07/2024, 02:15:09:123 with a 12-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("MM'/'dd'/'yyyy', 'hh:mm:ss:SSS");
			String strDate = sdf.format(new Date());
			if (request != null) {
				String requestURI = request.getRequestURI();
				String qString = request.getQueryString();
				if (qString != null) {
					requestURI += '?' + qString;
				}
				strDate = strDate + ", URL: " + requestURI;
			}

			System.out.println(strDate);
			System.out.println(sTrace);
			// The return value reports only that something was printed. It is false for null or
			// empty text.
			blnError = true;
		}

		return blnError;
	}
	
	public synchronized boolean traceScript(String sTrace) {
		return traceScript(sTrace, null);
	}
	
	/**
	 * Reads two classpath-root files, webiviewer.properties and charset.properties, and merges
	 * them into objConfig and objCharset. Any failure, including a missing file, lands in the
	 * catch. The steps after the failing one are then skipped, so objConfig can be left partly
	 * filled.
	 */
	public void loadViewerConfig()
	{
		try {
			// An existing objConfig is reused, so repeated calls add to and overwrite earlier
			// entries rather than starting empty.
			if (null == objConfig)
				objConfig=new Properties();

			// load properties from the class path
			InputStream is = getClass().getResource("/webiviewer.properties").openStream();
			objConfig.load(is);
			is.close();
			// Each key falls back to the current field value, so a key missing from the file keeps
			// the built-in default.
			LOCAL_FOLDER = objConfig.getProperty("LOCAL_FOLDER", LOCAL_FOLDER);
			LOCAL_FILE = objConfig.getProperty("LOCAL_FILE", LOCAL_FILE);
			DEFAULT_CONTEXT = objConfig.getProperty("DEFAULT_CONTEXT", DEFAULT_CONTEXT);
			VIEWER_CONTEXT = objConfig.getProperty("VIEWER_CONTEXT", VIEWER_CONTEXT);

			String sTemp = objConfig.getProperty("FAR_EAST_LANGUAGES");
			if (null != sTemp) {
				// Comma-separated list used later by isFELanguage. When the key is absent, the
				// list keeps its previous contents, empty on first use.
				arrFELanguages = ViewerTools.split(sTemp, ",");
			}
			// Writes the static field, so every instance sees the configured height.
			DRILLBAR_HEIGHT = objConfig.getProperty("DRILLBAR_HEIGHT", DRILLBAR_HEIGHT);

			// Rebuilt on every call. It receives every charset entry except the one named "locale"
			// in any case, which goes only into objConfig.
			objCharset = new Properties();
			InputStream isCharset = getClass().getResource("/charset.properties").openStream();
			Properties tmpPr = new Properties();
			tmpPr.load(isCharset);
			Enumeration enumKeys = tmpPr.propertyNames();
			String strKey;
			while (enumKeys.hasMoreElements()) {
				strKey = (String) enumKeys.nextElement();
				// Missing values are stored as empty strings so setProperty never receives null.
				objConfig.setProperty(strKey, tmpPr.getProperty(strKey,""));
				if (!strKey.equalsIgnoreCase("locale"))
					objCharset.setProperty(strKey, tmpPr.getProperty(strKey,""));
			}

					
			// Normalizes the JVM's os.name to its first word in lower case, with "windows" when
			// the property is unset. Example: "Mac OS X" becomes "mac".
			String osName = System.getProperty("os.name","windows").trim();
			// keep only the first word of the OS name
			int iPos = osName.indexOf(" ");
			if (0 <= iPos) osName = osName.substring(0, iPos);
				
			osName = osName.toLowerCase();
			objConfig.setProperty("os.name", osName);

			is = null;
			tmpPr = null;
			isCharset.close();
			isCharset = null;

		} catch(Exception e) {
				// Failures are only printed, so callers cannot tell whether the configuration was
				// loaded.
				System.out.println("Cannot load properties: " + e.getMessage());
				System.out.println("method: Utils.loadViewerConfig");
			}	
	} //Utils.loadViewerConfig()
	
	/**
	 * Both overloads return the same fixed text whatever the key. The error page title, its back
	 * button label and every calendar entry therefore carry this text.
	 */
	public synchronized String getLocalString(String sKey, HttpServletRequest objRequest) {
		return "getLocalString is Deprecated !";
	}
	
	public synchronized String getLocalString(String sKey, HttpServletRequest objRequest, ServletContext objApplication) throws Exception {
		return "getLocalString is Deprecated !";
	}

	/**
	 * Builds a complete HTML error page for an exception. A leading "WARN;" or "INFO;" in the
	 * message picks the level, icon and CSS class, and anything else is shown as an error. If
	 * building the page throws, a minimal page holding only the message and a fixed BENCH_ERROR
	 * marker is returned instead.
	 */
	public String errorManager(Exception e, boolean blnBack, HttpServletRequest request) {
		String sReturn = "";
		
		try {
			// ReportToolbar expected error format: <errLevel>;<strUserMsg>
			String sErrLevel = "ERR";
			String sErrNum = "";
			String sErrLng = "";
			String sSkin = "skin_default";

			// The session supplies the skin folder and a suffix for the stylesheet name. When an
			// attribute is missing, the skin falls back to "skin_default" and the suffix to empty.
			HttpSession objSession = request.getSession();
			if (null != objSession) {
				if (null != objSession.getAttribute("CDZ.Skin")) sSkin = (String) objSession.getAttribute("CDZ.Skin");
				if (null != objSession.getAttribute("CDZ_Skin_Type")) sErrLng = (String)objSession.getAttribute("CDZ_Skin_Type");
			}

			String sErrDesc = e.getLocalizedMessage();
			// No need to perform a localized string look up.
			if (null == sErrDesc)
				sErrDesc = "";

			// Example: "WARN;Disk low" sets level WARN and leaves "Disk low", which
			// getFormattedErrorMsg turns into "Disk low (Error: INF )" because the error number
			// here is always empty.
			if (sErrDesc.startsWith("WARN;")) {
				sErrLevel = "WARN";
				sErrDesc = sErrDesc.substring(sErrLevel.length() + 1);
			} else if (sErrDesc.startsWith("INFO;")) {
				sErrLevel = "INFO";
				sErrDesc = sErrDesc.substring(sErrLevel.length() + 1);
			}

			// sHTML becomes a hidden BENCH_ERROR field at the end of the body. sText is the
			// visible text that is also traced to the console.
			String sHTML = this.getHTMLElement4Trace(sErrDesc, sErrNum);
			String sText = getFormattedErrorMsg(sErrDesc, sErrNum);

			// Finally Trace data
			traceScript(sText, request);

			StringBuffer sbReturn = new StringBuffer("<html>\n");
			sbReturn.append("<head>\n");
			sbReturn.append("<title>").append(getLocalString("IDS_CDZ_ERROR_TITLE", request)).append("</title>\n");
			sbReturn.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
			// Example: skin "skin_default" with suffix "_rtl" links
			// style/skin_default/Layout_rtl.css.
			sbReturn.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/").append(sSkin).append("/Layout").append(sErrLng).append(".css\">\n");
			// activeBar runs on body load. It calls parent.setActiveBar and disableWiatMsg only
			// when they exist, and the latter exists only when the blnDisable overload inserted
			// its script.
			sbReturn.append("<script language=\"javascript\">\n");
			sbReturn.append("   function activeBar(blnStatus) {\n");
			sbReturn.append("\t  if (\"undefined\" != typeof(parent.setActiveBar)) {\n");
			sbReturn.append("\t\t parent.setActiveBar(blnStatus);\n");
			sbReturn.append("\t  }\n");
			sbReturn.append("\t  if (\"undefined\" != typeof(disableWiatMsg)) {\n");
			sbReturn.append("\t\t\tdisableWiatMsg();\n");
			sbReturn.append("\t  }\n");
			sbReturn.append("   }\n");
			sbReturn.append("</script>\n");
			sbReturn.append("</head>\n");
			sbReturn.append("<body topmargin=\"0\"onload=\"activeBar(false)\">\n");
			sbReturn.append("\t<table align=\"center\" border=\"0\" cellspacing=\"0\" cellpadding=\"3\">\n");
			sbReturn.append("\t  <tr>\n");
			if (sErrLevel.equals("ERR")) {
				sbReturn.append("\t\t  <td><img src=\"images/critical_icon.gif\"></td>\n");
				sbReturn.append("\t\t  <td class=\"Error_Message\">").append(ViewerTools.convStr(sText)).append("</td>\n");
			} else if (sErrLevel.equals("WARN")) {
				sbReturn.append("\t\t  <td><img src=\"images/warning_icon.gif\"></td>\n");
				sbReturn.append("\t\t  <td class=\"Warning_Message\">").append(ViewerTools.convStr(sText)).append("</td>\n");
			} else if (sErrLevel.equals("INFO")) {
				sbReturn.append("\t\t  <td><img src=\"images/information_icon.gif\"></td>\n");
				sbReturn.append("\t\t  <td class=\"Info_Message\">").append(ViewerTools.convStr(sText)).append("</td>\n");
			}
			sbReturn.append("\t  </tr>\n");
			// Adds a button that returns through browser history.
			if (blnBack) {
				sbReturn.append("\t  <tr>\n");
				sbReturn.append("\t\t<td colspan=\"2\" align=\"center\">\n");;
				sbReturn.append("\t\t   <input type=\"button\" name=\"Back\" value=\"").append(getLocalString("IDS_CDZ_ERROR_BUTTON_BACK_TITLE", request)).append("\" onClick=\"history.back()\" class=\"Back_Button\">\n");
				sbReturn.append("\t\t</td>\n");
				sbReturn.append("\t  </tr>\n");
			}
			sbReturn.append("\t</table>\n");
			// Add HTML element for tracing
			sbReturn.append("   ").append(sHTML).append("\n");
			sbReturn.append("</body>\n");
			sbReturn.append("</html>\n");
			sReturn = sbReturn.toString();
		} catch (Exception ex) {
			traceScript("An error occured in errorManager: " + ex.getMessage());

			// The fallback page avoids the session and skin lookups, so it can still be built when
			// those caused the failure.
			StringBuffer fErrout = new StringBuffer("<html><body>");
			fErrout.append("Err ");
			fErrout.append("INF ");
			fErrout.append(ViewerTools.convStr(ex.getMessage()));
			// Add HTML element for tracing
			fErrout.append("<input type=\"hidden\" name=\"BENCH_ERROR\" value=\"CDZ_CATCH_ERROR\">\n");
			fErrout.append("</body></html>"); 
			sReturn = fErrout.toString();

		}
		return sReturn;
	} //Utils.errorManager()

	/**
	 * Fills the fixed template "%DESCRIPTION% (Error: INF %NUMBER%)". Each placeholder's first
	 * occurrence is replaced, and null arguments count as empty. Example: "Timeout" and "42" give
	 * "Timeout (Error: INF 42)".
	 */
	public String getFormattedErrorMsg(String sErrDesc,String sErrNum)
	{
		final String strFormattedError = "%DESCRIPTION% (Error: INF %NUMBER%)";
		final String sDescription = "%DESCRIPTION%";
		final String sNumber = "%NUMBER%";
		String strText=null;
		
		// check for nulls 
		if (null == sErrDesc) sErrDesc = "";
		if (null == sErrNum) sErrNum = "";
		
		int iPos = strFormattedError.indexOf(sDescription);
		if (iPos >= 0) {
			String sSub1 = strFormattedError.substring(0,iPos);
			String sSub2 = strFormattedError.substring(iPos+sDescription.length());
			strText = sSub1;
			strText += sErrDesc;
			strText += sSub2;
		} else {
			strText = strFormattedError;
		}

		// The number is substituted after the description, so a description containing "%NUMBER%"
		// has that text replaced instead. Example: "a %NUMBER% b" with "7" gives "a 7 b (Error:
		// INF %NUMBER%)".
		iPos = strText.indexOf(sNumber);
		if (iPos >= 0) {
			String sSub1 = strText.substring(0,iPos);
			String sSub2 = strText.substring(iPos+sNumber.length());
			strText = sSub1;
			strText += sErrNum;
			strText += sSub2;
		}
		return strText;		
	}

	/**
	 * Returns a hidden input named BENCH_ERROR whose value is "Error Number : <num> - Error
	 * Description : <desc>", passed through ViewerTools.convStr. The error pages embed it so the
	 * error can be read from the page.
	 */
	public String getHTMLElement4Trace(String sErrDesc,String sErrNum)
	{		
		// check for nulls 
		if (null == sErrDesc) sErrDesc = "";
		if (null == sErrNum) sErrNum = "";
		
		String strText = "Error Number : " + sErrNum + " - Error Description : " + sErrDesc;
		return new StringBuffer("<input type=\"hidden\" name=\"BENCH_ERROR\" value=\"").append(ViewerTools.convStr(strText)).append("\">").toString();
	}

	/**
	 * Writes a script to the JSP output that shows the error through advDisplayViewerErrorMsgDlg
	 * from the session language's errorManager.js. Any exception, including a missing session
	 * attribute, is printed and not rethrown.
	 */
	public void displayErrorMsg(Exception e, String sHTMLPage, boolean blnBack, String sAddRequest, JspWriter out, HttpSession objSession)
	{
		try {
			final String VIEWER_ERROR_GWI = "VIEWER:";
	
			String sErrNum = "";
			String sErrDesc = e.getLocalizedMessage();
			
			if (null == sErrDesc)
				sErrDesc = "null";
				
			String sText = getFormattedErrorMsg(sErrDesc,sErrNum);
			String sHTML = getHTMLElement4Trace(sErrDesc, sErrNum);

			// Messages starting with "VIEWER:" are viewer-reported errors, and only the others get
			// a stack trace.
			if (!sErrDesc.startsWith(VIEWER_ERROR_GWI))
				e.printStackTrace();
				
			// A non-null extra is appended after a comma, so it becomes one more argument to the
			// dialog function.
			if (null != sAddRequest) 
				sAddRequest = ", " + sAddRequest;
			else
				sAddRequest = "";
				
			// With blnBack, already buffered output is discarded and a fresh page head is opened.
			// Otherwise the caller must already have written an open head, since the method closes
			// </script></head> itself. An IOException from clearing is ignored.
			if (blnBack) {
				try {
					out.clearBuffer();
					out.println("<html><head>");
				} catch (IOException eio) {
				}	
			} 
			// When the attribute is missing, the script path contains the text "null".
			String docLng = (String)objSession.getAttribute("CDZ.Language");
			out.println("<script language=\"javascript\" src=\"scripts/Utils.js\"></script>");
			out.println("<script language=\"javascript\" src=\"language/"+docLng+"/scripts/errorManager.js\"></script>");
			out.println("<script language=\"javascript\">");
			// The dialog is opened 100 ms later, after the page and the included scripts have
			// loaded.
			out.println("setTimeout('delayedDisplayDlg()',100);");
			out.println("function delayedDisplayDlg() {");
			// sHTMLPage is inserted as raw JavaScript, so the caller must pass a valid expression,
			// such as a quoted string. Only sText is escaped.
			out.println("    advDisplayViewerErrorMsgDlg(\"" + ViewerTools.escapeQuotes(sText) + "\"," + sHTMLPage + sAddRequest + ");");
			out.println("}");
			// Add HTML element for tracing
			out.println("</script></head><body>" + sHTML + "</body></html>" + "\n");
		} catch(Exception ex) {
			System.out.println("Internal error: " + ex.getMessage());
			System.out.println("method: Utils.displayErrorMsg");
			ex.printStackTrace();
		}
		
	} //Utils.displayErrorMsg()


	/**
	 * Same as the six-argument form with no extra argument.
	 */
	public void displayErrorMsg(Exception e, String sHTMLPage, boolean blnBack, JspWriter out, HttpSession objSession)
	{	//please see displayErrorMsg( ,..., String sAddRequest, ,...) for description
		this.displayErrorMsg(e, sHTMLPage, blnBack, null, out, objSession); 
	} //Utils.displayErrorMsg()


	/**
	 * Emits two JavaScript assignments instead of a page, for callers that write them inside their
	 * own script block. A null message becomes the text "null".
	 */
	public void incErrorMsg(Exception e, JspWriter out)
	{	//please see displayErrorMsg( ,..., String sAddRequest, ,...) for description
		try {
	
			String sErrNum = "";
			String sErrDesc = e.getLocalizedMessage();
			
			e.printStackTrace();
			
			if (null == sErrDesc) 
				sErrDesc = "null";
						
			String sText = getFormattedErrorMsg(sErrDesc,sErrNum);
			// The texts are escaped with ViewerTools.escapeQuotes so they can sit inside
			// double-quoted JavaScript strings.
			out.println("_displayErrorMessage=\""+ViewerTools.escapeQuotes(sText)+"\";");

			String sHTML = getHTMLElement4Trace(sErrDesc, sErrNum);
			out.println("_traceErrorMessage=\""+ViewerTools.escapeQuotes(sHTML)+"\";");
			
		} catch(Exception ex) {
			System.out.println("Internal error: " + ex.getMessage());
			System.out.println("method: Utils.incErrorMsg");
			ex.printStackTrace();
		}
		
	} //Utils.incErrorMsg()

	/**
	 * With blnRefresh, adds a refresh() script and empty publish, save, send and edit functions to
	 * the base error page.
	 */
	public String errorManager(Exception e, boolean blnBack, boolean blnRefresh, HttpServletRequest request) {
		String sReturn = errorManager(e, blnBack, request);

		if (blnRefresh) {
			// The script is inserted just before the first "</head>". If the page has none, it is
			// returned unchanged.
			int iPos = sReturn.indexOf("</head>");
			if (iPos >= 0) {
				StringBuffer sbReturn = new StringBuffer("<script language=\"javascript\">\n");
				sbReturn.append("\tblnStatus = false;\n");
				sbReturn.append("\tfunction refresh() {\n");
				// Example: a page at /app/cdz/page.jsp?a=1 strips the query, cuts back to
				// /app/cdz, and navigates to /app/cdz/viewDocument.jsp?sRefresh=yes.
				sbReturn.append("\t\tvar strLocation = self.location.href;\n");
				sbReturn.append("\t\tvar iPos = strLocation.indexOf('?');\n");
				sbReturn.append("\t\tif (iPos>=0) {\n");
				sbReturn.append("\t\t\tstrLocation = strLocation.substring(0, iPos);\n");
				sbReturn.append("\t\t}\n");
				sbReturn.append("\t\tstrLocation = strLocation.substring(0, strLocation.lastIndexOf('/'));\n");
				sbReturn.append("\t\tstrLocation += \"/viewDocument.jsp?sRefresh=yes\";\n");
				sbReturn.append("\t\tself.location = strLocation;\n");
				sbReturn.append("\t}\n");
				// These functions are defined and left empty.
				sbReturn.append("\tfunction publish() {\n");
				sbReturn.append("\t}\n");
				sbReturn.append("\tfunction save() {\n");
				sbReturn.append("\t}\n");
				sbReturn.append("\tfunction send() {\n");
				sbReturn.append("\t}\n");
				sbReturn.append("\tfunction edit() {\n");
				sbReturn.append("\t}\n");
				sbReturn.append("</script>\n");
				String sOldHead = sReturn.substring(0,iPos);
				String sNewHead = sbReturn.toString();
				sReturn = sOldHead+sNewHead+sReturn.substring(iPos);
			}
		}
		return sReturn;
	}

	/**
	 * Applies the refresh step first, then, with blnDisable, inserts a disableWiatMsg() definition
	 * before "</head>". That definition comes after any refresh script.
	 */
	public String errorManager(Exception e, boolean blnBack, boolean blnRefresh, boolean blnDisable, HttpServletRequest request) {
			String sReturn = errorManager(e, blnBack, blnRefresh, request);

			if (blnDisable) {
				int iPos = sReturn.indexOf("</head>");
				if (iPos >= 0) {
					// Defining disableWiatMsg makes the activeBar handler of the base page call it
					// on load. It finds the frame that has blnReportPageLoaded, either the parent
					// or the grandparent, and re-enables user actions there.
					StringBuffer sbReturn = new StringBuffer("<script language=\"javascript\">\n");
					sbReturn.append("\tvar objParent = null;\n");
					sbReturn.append("\tfunction disableWiatMsg() {\n");
					sbReturn.append("\t\tif (typeof(parent.blnReportPageLoaded) != \"undefined\") {\n");
					sbReturn.append("\t\t\tobjParent = parent;\n");
					sbReturn.append("\t\t}\n");
					sbReturn.append("\t\telse if (typeof(parent.parent.blnReportPageLoaded) != \"undefined\") {\n");
					// When Document and Report Panes are open in single frame.
					sbReturn.append("\t\t\tobjParent = parent.parent;\n");
					sbReturn.append("\t\t}\n");
					sbReturn.append("\t\tif (objParent != null) {\n");
					sbReturn.append("\t\t\tobjParent.blnAllowUserActions = true;\n");
					sbReturn.append("\t\t\tobjParent.blnReportPageLoaded = true;\n");
					// Polls every 100 ms until the found frame's ReportToolbar offers setDocName,
					// then calls it once and stops the timer.
					sbReturn.append("\t\t\twindow._errWaitMsg = setInterval(\"timedDisableWiatMsg()\", 100);\n");
					sbReturn.append("\t\t}\n");
					sbReturn.append("\t}\n");
					sbReturn.append("\tfunction timedDisableWiatMsg() {\n");
					sbReturn.append("\t\tvar objRep = objParent.ReportToolbar;\n");
					sbReturn.append("\t\tif (typeof(objRep.setDocName) != \"undefined\") {\n");
					sbReturn.append("\t\t\tobjRep.setDocName();\n");
					sbReturn.append("\t\t\twindow.status = '';\n");
					sbReturn.append("\t\t\tclearInterval(window._errWaitMsg);\n");
					sbReturn.append("\t\t}\n");
					sbReturn.append("\t}\n");
					sbReturn.append("</script>\n");
					String sOldHead = sReturn.substring(0,iPos);
					String sNewHead = sbReturn.toString();
					sReturn = sOldHead+sNewHead+sReturn.substring(iPos);
				}
			}
			return sReturn;
	}

	/**
	 * Builds a session-expired page whose OK button calls goInvalidSession on the parent frame, or
	 * else on the grandparent. objSession must not be null, because it is read for the skin and
	 * stylesheet suffix without a check.
	 */
	public String sendInvalidSession(String sErrDesc, HttpSession objSession)  {
		StringBuffer sbReturn;
		String sErrDATA = "Error Number : - Error Description : " + sErrDesc;

		// Falls back to "skin_default" and an empty suffix, as errorManager does.
		String sSkin = (String) objSession.getAttribute("CDZ.Skin");
		if (null == sSkin)
			sSkin = "skin_default";

		String errLng = (String)objSession.getAttribute("CDZ_Skin_Type");
		if (null == errLng)
			errLng = "";

		sbReturn = new StringBuffer("<html>\n");
		sbReturn.append("<head>\n");
		sbReturn.append("<title>Error</title>\n");
		sbReturn.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
		sbReturn.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"style/").append(sSkin).append("/Layout").append(errLng).append(".css\">\n");
		sbReturn.append("<script language=\"javascript\">\n");
		sbReturn.append("   function activeBar(blnStatus) {\n");
		sbReturn.append("\t  if (\"undefined\" != typeof(parent.setActiveBar)) {\n");
		sbReturn.append("\t\t parent.setActiveBar(blnStatus);\n");
		sbReturn.append("\t  }\n");
		sbReturn.append("   }\n");
		sbReturn.append("   function invalidSession() {\n");
		sbReturn.append("\t  if (\"undefined\" != typeof(parent.goInvalidSession)) {\n");
		sbReturn.append("\t\t parent.goInvalidSession();\n");
		sbReturn.append("\t  }\n");
		sbReturn.append("\t  else if (\"undefined\" != typeof(parent.parent)) {\n");
		sbReturn.append("\t\t  if (\"undefined\" != typeof(parent.parent.goInvalidSession)) {\n");
		sbReturn.append("\t\t\tparent.parent.goInvalidSession();\n");
		sbReturn.append("\t\t }\n");
		sbReturn.append("\t  }\n");
		sbReturn.append("   }\n");
		sbReturn.append("</script>\n");
		sbReturn.append("</head>\n");
		sbReturn.append("<body topmargin=\"0\" onload=\"activeBar(false)\">\n");
		sbReturn.append("\t<table align=\"center\" border=\"0\" cellspacing=\"0\" cellpadding=\"3\">\n");
		sbReturn.append("\t  <tr>\n");
		sbReturn.append("\t\t<td><img src=\"images/critical_icon.gif\"></td>\n");
		sbReturn.append("\t\t<td class=\"Error_Message\">").append(ViewerTools.convStr(sErrDesc)).append("</td>\n");
		sbReturn.append("\t  </tr>\n");
		sbReturn.append("\t  <tr>\n");
		sbReturn.append("\t\t<td>&nbsp;</td>\n");
		sbReturn.append("\t\t<td align=\"center\">\n");
		// The button only calls the parent frame's handler and does not navigate by itself.
		sbReturn.append("\t\t   <input type=\"button\" name=\"OK\" value=\"OK\" onClick=\"invalidSession()\" class=\"Back_Button\">\n");
		sbReturn.append("\t\t</td>\n");
		sbReturn.append("\t  </tr>\n");
		sbReturn.append("\t</table>\n");
		sbReturn.append("\t<input type=\"hidden\" name=\"BENCH_ERROR\" value=\"").append(ViewerTools.convStr(sErrDATA)).append("\">\n");
		sbReturn.append("</body>\n");
		sbReturn.append("</html>\n");
		return sbReturn.toString();
	}

	/**
	 * Uses a fixed English timeout message.
	 */
	public String sendInvalidSession(HttpSession objSession)
	{
		return sendInvalidSession("User session has timed out.", objSession);
	}
	
	// Invalid session dialog for CMC
	public void invalidSessionDialog(JspWriter out)
	{
		// Writes a whole page that, after 250 ms, calls alertSessionInvalid on the frameset found
		// by getTopViewerFrameset from scripts/Utils.js. This happens only when that frameset is
		// found.
		try {
			out.println("<html><head>");
			out.println("<script language=\"javascript\" src=\"scripts/Utils.js\"></script>");
			out.println("<script language=\"javascript\">");
			out.println("var topfs = getTopViewerFrameset();");
			out.println("if (topfs) setTimeout(\"topfs.alertSessionInvalid()\",250);");
			out.println("</script></head><body></body></html>"); 
		}catch(Exception ex){
			System.out.println("Internal error occured: " + ex.getMessage());
			System.out.println("Method Utils.invalidSessionDialog");
		} 
	}
	//Utils.invalidSessionDialog()

	public String trimPrompt(String sPrompt) {
		// Splits on commas, trims each piece and rejoins the pieces with bare commas, so " a , b "
		// becomes "a,b". Null is returned as null.
		if (null != sPrompt) {
			String[] arrPrompt = ViewerTools.split(sPrompt, ",");
			for (int i=0;i<arrPrompt.length;i++) arrPrompt[i] = arrPrompt[i].trim();
			sPrompt = ViewerTools.join(arrPrompt, ",");
		}
		return sPrompt;
	} //Utils.trimPrompt()
	

	/**
	 * Returns the request URI up to, but not including, its last "/". Example:
	 * /app/viewers/cdz/page.jsp gives /app/viewers/cdz.
	 */
	public String getURLRoot(HttpServletRequest objRequest) {
		String sURL = objRequest.getRequestURI();
		int iIndex = sURL.indexOf("?");
		if (iIndex>=0) sURL = sURL.substring(0, iIndex);
	
		return sURL.substring(0,sURL.lastIndexOf("/"));
	} //Utils.getURLRoot()

	/**
	 * Example: servlet path /viewers/cdz/page.jsp gives page.jsp. A path without "/" is returned
	 * whole.
	 */
	public String getCurrentPageName(HttpServletRequest request){
		String sURL = request.getServletPath();
		int iIndex = sURL.lastIndexOf('/');
		if (iIndex>=0) sURL = sURL.substring(iIndex+1);
		return sURL;
	}

	/**
	 * The session's "CDZ.TokenSessionStore" maps a context to the name of the session attribute
	 * that holds its token. Nothing is stored when the store or the mapping is missing.
	 */
	public synchronized void setSessionStorageToken(String sToken, String sContext, HttpSession objSession){
		if (null != objSession.getAttribute("CDZ.TokenSessionStore")) {
			String sName = (String) ((Properties) objSession.getAttribute("CDZ.TokenSessionStore")).get(sContext);
			if (null != sName) {
				objSession.setAttribute(sName, sToken);
			}
		}	
	} //Utils.setSessionStorageToken()
	
	/**
	 * Reads the token through the same context-to-name mapping. The result is null when the store,
	 * the mapping or the attribute is missing.
	 */
	public synchronized String getCurrentStorageToken(String sContext, HttpSession objSession) {
		String sReturn = null;
	
		if (null != objSession.getAttribute("CDZ.TokenSessionStore")) {
			String sName = (String) ((Properties) objSession.getAttribute("CDZ.TokenSessionStore")).get(sContext);
			if (null != sName) {
				sReturn = (String) objSession.getAttribute(sName);
			}
		}	
		return sReturn;
	} //Utils.getCurrentStorageToken()
	
	/**
	 * Looks up the store in reverse: it searches the numbered keys "1" to "N", where N is the
	 * number of entries. It returns the first key whose value equals the token, or null.
	 */
	public synchronized String getOldViewerID(String sViewerToken, HttpSession objSession)
	{	//sViewerToken - new token issues by viewer, method returns old token 
		String sReturn=null;
		
		if (null!=sViewerToken && !sViewerToken.equals("") && null!=objSession.getAttribute("CDZ.TokenSessionStore")) {
			Properties obj = (Properties) objSession.getAttribute("CDZ.TokenSessionStore");
			int iLimit=obj.size();
			String sID;
			
			// Example: a store {"1":"tokA","2":"tokB"} with token "tokB" returns "2". Entries with
			// keys outside 1 to N are never checked.
			for (int i=1;i<=iLimit;i++) {
				sID=Integer.toString(i);
				if (sViewerToken.equals(obj.getProperty(sID, ""))) {
					sReturn=sID;
					break;
				}  
			} //for  
		} //if
		return(sReturn);
	} //Utils.getOldViewerID()
	
	/**
	 * Reads the semicolon-separated record stored under the token in the session's
	 * "CDZ.docProperties" and returns its pieces. That attribute must exist, or a
	 * NullPointerException is thrown.
	 */
	public synchronized String[] getDocProperties(String sToken, HttpSession objSession) {
		String sTemp = ((Properties) objSession.getAttribute("CDZ.docProperties")).getProperty(sToken, "");
		String[] arrTemp = null;
		if (!sTemp.equals("")) {
			arrTemp = ViewerTools.split(sTemp, ";");
		} else {
			// An unknown token gets four empty strings, so callers can index 0 to 3. A stored
			// record can split into a different count.
			arrTemp = new String[4];
			arrTemp[0] = "";
			arrTemp[1] = "";
			arrTemp[2] = "";
			arrTemp[3] = "";
		}
		return arrTemp;
	}

	/**
	 * Exact, case-sensitive match against the FAR_EAST_LANGUAGES list. It is always false before
	 * loadViewerConfig has set that list.
	 */
	public boolean isFELanguage(String sLanguage) {
		boolean blnFELng = false;
		if (null != sLanguage) {
			for (int i=0;i<arrFELanguages.length;i++) {
				if (arrFELanguages[i].equals(sLanguage)) {
					blnFELng=true;
					break;
				}	
			}	
		}	
		return blnFELng;
	}

	/**
	 * Returns the twelve localized month names as quoted, comma-separated JavaScript array items.
	 * Each sDirection and format pair is cached on this instance on first use and never refreshed.
	 * A null argument yields an empty string.
	 */
	public synchronized String getCalendarMonths(String sDirection, String sFormat, HttpServletRequest request) {
		String sReturn = "";

		if (null != sDirection && null != sFormat) {
			String sAbbrev = "";
			// Only the exact value "Short" selects the abbreviated resource keys.
			if (sFormat.equals("Short"))
				sAbbrev = "_SHORT";
			if (null == objCalendarMonthRes)
				objCalendarMonthRes = new Hashtable();

			// Example: direction "ltr" with "Short" caches under "ltr_SHORT". The direction only
			// separates cache entries and is not part of the resource keys.
			String sExtendedRes = new StringBuffer(sDirection).append(sAbbrev).toString();				
			if (objCalendarMonthRes.containsKey(sExtendedRes)) {
				sReturn = (String) objCalendarMonthRes.get(sExtendedRes);
			} else {
				// Builds keys such as IDS_CDZ_CALENDAR_MONTH_SHORT_JANUARY. Each value is escaped
				// for a single-quoted JavaScript string.
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_JANUARY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_FEBRUARY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_MARCH").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_APRIL").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_MAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_JUNE").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_JULY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_AUGUST").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_SEPTEMBER").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_OCTOBER").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_NOVEMBER").toString(), request))).append("',").toString();
				// The last item has no trailing comma, so the text can sit directly inside [ ].
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_MONTH").append(sAbbrev).append("_DECEMBER").toString(), request))).append("'").toString();
				objCalendarMonthRes.put(sExtendedRes, sReturn);
			}
		}
		return sReturn;
	} //Utils.getCalendarMonths()


	/**
	 * Works like getCalendarMonths, with a separate cache and seven day names starting from
	 * Monday.
	 */
	public synchronized String getCalendarDays(String sDirection, String sFormat, HttpServletRequest request) {
		String sReturn = "";

		if (null != sDirection && null != sFormat) {
			String sAbbrev = "";
			if (sFormat.equals("Short"))
				sAbbrev = "_SHORT";

			if (null == objCalendarDayRes)
				objCalendarDayRes = new Hashtable();

			String sExtendedRes = new StringBuffer(sDirection).append(sAbbrev).toString();
			if (objCalendarDayRes.containsKey(sExtendedRes)) {
				sReturn = (String) objCalendarDayRes.get(sExtendedRes);
			} else {
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_MONDAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_TUESDAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_WEDNESDAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_THURSDAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_FRIDAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_SATURDAY").toString(), request))).append("',").toString();
				sReturn += new StringBuffer("'").append(ViewerTools.escapeQuotes(getLocalString(new StringBuffer("IDS_CDZ_CALENDAR_DAY").append(sAbbrev).append("_SUNDAY").toString(), request))).append("'").toString();
				objCalendarDayRes.put(sExtendedRes, sReturn);
			}
		}
		return sReturn;
	} //Utils.getCalendarDays()


	/**
	 * HTML-escapes &, <, > and the double quote, and turns each space into &nbsp;. Example: "a
	 * <b>" becomes "a&nbsp;&lt;b&gt;". Null is returned as null.
	 */
	public String convStr(String sString) {
	  if (null == sString)
		  return sString;
	
	  int iLenStr = sString.length();
	  char c;
	  StringBuffer sReturn = new StringBuffer ("");
	  for (int i = 0; i < iLenStr; i++) {
		c=sString.charAt(i);
		switch (c) {
		  case '&': sReturn.append("&amp;"); break;
		  case ' ': sReturn.append("&nbsp;");break;
		  case '<': sReturn.append("&lt;");break;
		  case '>': sReturn.append("&gt;");break;
		  case  '"': sReturn.append("&quot;"); break;
		  default: sReturn.append(c);
		} //switch
	  } //for
  
	  return sReturn.toString();
	} //Utils.convStr()
	
	/**
	 * Turns every '+' into '_'. String.replace already replaces all occurrences, so the loop body
	 * runs at most once. A null argument throws.
	 */
	public String convertCharacter(String sString)
	{
		while (sString.indexOf('+') != -1)
			sString = sString.replace('+','_');
		return sString;
	}
	
	/**
	 * Escapes only the double quote, for use inside a double-quoted HTML attribute. Null becomes
	 * an empty string.
	 */
	public String convQuotes(String sString) {
		if (null == sString) return "";
	
		int iLenStr = sString.length();
		char c;
		StringBuffer sReturn = new StringBuffer ("");
	
		for (int i = 0; i < iLenStr; i++)
		{
			c=sString.charAt(i);
			switch (c)
			{
				case  '"': sReturn.append("&quot;"); break;
				default: sReturn.append(c);
			} //switch
		} //for
	
		return sReturn.toString();
	} //Utils.convQuotes()

	public String escapeQuotes(String sValue)
	{
		if( sValue == null ){ return "";    }
		
		// Reserves about 10% extra room for escape characters.
		final StringBuffer escapedValue = new StringBuffer(sValue.length() + sValue.length() / 10);

		for (int i = 0; i < sValue.length(); i++)	{
		  char c = sValue.charAt(i);
		  switch (c)       {
		    case '\n': // replace nl with literal \n
			  escapedValue.append("\\n");
		      break;
		    case '\r':    // drop cr
			    break;		      
		     case '\\':
			 	// escape \ with \\
			 	escapedValue.append("\\\\"); 
				break;
		    case '"':    // escape " with \"
				escapedValue.append("\\" + c);
		        break;
		    case '\'':
				escapedValue.append("\\" + c);
		        break;
		    case '<':
				escapedValue.append("\\u003C");
				break;
			case '>':
				escapedValue.append("\\u003E");
				break;
		    default:
		    	escapedValue.append(c);
		    }
		  }
	
		return escapedValue.toString();
	}
	
	/**
	 * Doubles every double quote, so a"b becomes a""b. Null becomes an empty string.
	 */
	public String doubleQuotes(String sString) {
		if (null == sString)
			return "";
			
			final char doubleQuoteChar = '"';

		int iLenStr = sString.length();
		char c;
		StringBuffer sReturn = new StringBuffer ("");
	
		for (int i = 0; i < iLenStr; i++) {
			c=sString.charAt(i);
				if (c == doubleQuoteChar){
						sReturn.append(c);
			}
			sReturn.append(c);
		}	
		return sReturn.toString();
	} //Utils.doubleQuotes()

	/**
	 * Replaces the value of the first pair whose text starts with the name followed by "=".
	 * Example: "a=1&b=2" with b and 9 gives "a=1&b=9".
	 */
	public String updateQueryParameter(String sQuery, String sCodeId, String sValue) {
		if (null != sQuery){
			String s = sCodeId + "=";
			String[] arrP = ViewerTools.split(sQuery, "&");
			boolean bFound = false;
			for (int i=0;i<arrP.length;i++) {
				if (arrP[i].startsWith(s)) {
					arrP[i] = s + sValue;
					bFound = true;
					break;
				}
			}
			// When the name is absent, the query is returned unchanged, not extended.
			if (bFound) sQuery = ViewerTools.join(arrP,"&");
		}
	
		return sQuery;
	} //Utils.updateQueryParameter()

	/**
	 * Removes only the first pair whose text starts with the name followed by "=". Example:
	 * "a=1&b=2&c=3" without b gives "a=1&c=3". Null is returned as null.
	 */
	public String removeQueryParameter(String sQuery, String sCodeId) {
		if (null != sQuery){
			String sOutput = "";
			String s = sCodeId + "=";
			String[] arrP = ViewerTools.split(sQuery, "&");
			int i;
			for (i=0;i<arrP.length;i++) {
				if (arrP[i].startsWith(s)) {
					arrP[i] = "";
					break;
				}
			}
			// rebuild the query without empty pairs
			sOutput = "";
			// Any other empty pieces, such as those from "&&", are also dropped while rebuilding.
			for (i=0;i<arrP.length;i++) {
				if (!arrP[i].equals("")) {
					if (sOutput.equals(""))
						sOutput = arrP[i];
					else
						sOutput = sOutput + "&" + arrP[i];
				}
			}
			sQuery = sOutput;
			
		}
	
		return sQuery;
	} //Utils.removeQueryParameter()
	
	/**
	 * Percent-encodes the UTF-8 bytes with uppercase hex digits. Letters, digits and -_.* are
	 * kept, and a space becomes '+'. Example: "é" has bytes C3 A9 and gives "%C3%A9".
	 */
	public String URLEncodeUTF8(String value) {
	
		try {
			byte[] bytes = value.getBytes("UTF-8");
			StringBuffer uuEncoded = new StringBuffer(bytes.length * 3);
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i];
				// Java bytes are signed, so 0xC3 arrives as -61 and becomes 195 before the bit
				// lookup.
				if (b < 0)
				b += 256;
				if (dontNeedEncoding.get(b)) {
					if (b == ' ')
						b = '+';
						uuEncoded.append((char) b);
				} else {
					uuEncoded.append('%');
					// The arithmetic shift of -61 gives -4, and masking with 0xF gives 12.
					// forDigit returns 'c', which subtracting caseDiff turns into 'C'.
					char ch = Character.forDigit((bytes[i] >> 4) & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					uuEncoded.append(ch);
					ch = Character.forDigit(bytes[i] & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					uuEncoded.append(ch);
				}
			}
			return (uuEncoded.toString());
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			System.out.println("UnsupportedEncodingException on " + value);
			return URLEncoder.encode(value);
		}
	}

	//string methods
	//exception: checking on empty string returns empty array
		//s.split(";") will result in 1 as length instead of 0 
		//so if(arrTest.length>0) is necessary != if (s != "")
	public String[] split(String sString, String sStringBreak) {
		// Splits in two passes, first counting pieces and then filling an array of exactly that
		// size. A trailing separator adds no empty last piece, so "a;b;" gives ["a","b"]. Leading
		// and inner empty pieces are kept, so ";a;;b" gives ["","a","","b"].
		String sTest="";
		int i=0;
		int iPos=0;
		int iCount;
		String[] arrResult = new String[iCount=0];
	
		
		if (null!=sString) sTest=sString;
	
		if (sTest.length()>0) {
			iPos=0;
			// Only one-character separators split cleanly, since each match moves the cursor just
			// one character past its start.
			for (i=0;iPos>=0;i++) {
				iPos=sTest.indexOf(sStringBreak);
				if (iPos>=0) { 
					sTest=sTest.substring(iPos+1);
					iCount++;
				} else if (sTest.length()>0) iCount++;
			}
			
			arrResult = new String[iCount];
			iCount=0;
			sTest=sString;
			iPos=0;
			// Repeats the same walk from the original string and stores each piece found.
			for (i=0;iPos>=0;i++) { 
				iPos=sTest.indexOf(sStringBreak);
				if (iPos>=0){
					arrResult[iCount]=sTest.substring(0,iPos);
					sTest=sTest.substring(iPos+1);
					iCount++;
				} else if (sTest.length()>0) { 
					arrResult[iCount]=sTest;
					iCount++;
				}	
			}	
		} 
	
		return(arrResult);
	} //Utils.split()

	/**
	 * Joins the items with the glue and no leading or trailing glue. Example: ["a","b"] and ","
	 * give "a,b". A null or empty array gives an empty string.
	 */
	public String join(String[] arrSource, String sStringGlue){
		String sTemp = "";

		if (null!=arrSource) {
			for (int i=0;i<arrSource.length;i++) {
				if (i==0)
					sTemp = arrSource[i];
				else
					sTemp += sStringGlue + arrSource[i];
			}	
		}
		return sTemp;
	} //Utils.join()


	//replaces occurrences of sFind with sRep; all of them only if blnGlobal, else the first one
	public String replace(String sString, String sFind, String sRep, boolean blnGlobal)
	{
		String sHead;
		String sTail;
		int iPos=0;
		int iLen=0;

		if (null!=sString) {
			iLen=sFind.length();
			iPos=0;
			// The search resumes after the inserted text, so a replacement containing sFind is not
			// rescanned. Example: "aaa" with "a" replaced by "aa" globally gives "aaaaaa".
			while (iPos>=0) {
				iPos=sString.indexOf(sFind, iPos);
				if (iPos>=0) {
					sHead=sString.substring(0,iPos);
					sTail=sString.substring(iPos+iLen);
					sString=sHead+sRep+sTail;
					iPos+=sRep.length();
					if (!blnGlobal) break;
				}
			}	
		}
	
		return(sString);
	} //utils.replace()

	//Retrieves Query Parameter from request scope 
	public synchronized String getQueryParameter(String sName, boolean blnRequired, String sDefault, HttpServletRequest request) throws Exception
	{
		// Looks first at the request attribute set by replaceQueryString, then at the real
		// parameter. A required parameter that is null or empty throws "Internal Error: Missing
		// <name> parameter".
		String sReturn = "";
		try {	
			sReturn = (String)request.getAttribute(sName);
			// The attribute value "null" marks a parameter that was removed. It becomes null
			// without falling back to the real request parameter, so a default or the
			// missing-parameter error applies.
			if (null == sReturn){
				sReturn = request.getParameter(sName);
			} else if (sReturn.equals("null")) sReturn = null;
			
			if (blnRequired) {
				if (null == sReturn || sReturn.equals("")){
					String sMsg = ViewerTools.replace("Internal Error: Missing %PARAMETER% parameter","%PARAMETER%",sName,false);
					throw new Exception(sMsg);
				}
			} else {
				if (null == sReturn || sReturn.equals("")) if (null != sDefault) sReturn = sDefault;
			}
		} catch (Exception e) {
			throw e;
		}
	
		return sReturn;
	} //Utils.getParameter()


	//Retrieves Query Parameter as wrapper about getQueryParameter(String sName, boolean blnRequired, String sDefault, HttpServletRequest request)
	// with sDefault == null
	public String getQueryParameter(String sName, boolean blnRequired, HttpServletRequest request) throws Exception
	{
		String sReturn = "";
	
		try {	
			sReturn = getQueryParameter(sName, blnRequired, null, request);
		} catch (Exception e) {
			throw e;
		}

		return sReturn;
	} //Utils.getParameter()

	// Retrieves Query Parameter from request object
	// wrapper about getQueryParameter(String sName, boolean blnRequired, String sDefault, HttpServletRequest request)
	// with sDefault == null, blnRequired == false
	public String getQueryParameter(String sName, HttpServletRequest request) throws Exception
	{
		String sReturn = "";
	
		try {	
			sReturn = getQueryParameter(sName, false, null, request);
		} catch (Exception e) {
			throw e;
		}
	
		return sReturn;
	} //Utils.getParameter()

	/**
	 * Accepts only attribute names without a dot whose value is a String. This keeps dotted
	 * bookkeeping entries such as "cdz.ListOfParameters" out of the rebuilt query.
	 */
	private boolean isViewerParameter(String n, String t) {
		boolean eval = false;
		if (null!=n && null!=t)
			if (n.indexOf(".")<0) 
				if (t.equals("java.lang.String"))
					eval = true;
		return eval;
	} //Utils.isViewerParameter()

	//adds or replaces parameters in request
	public synchronized HttpServletRequest replaceQueryString(String sQuery, HttpServletRequest request) throws Exception 
	{
		// Replaces the request's effective parameters with those of sQuery by writing request
		// attributes. It returns the same request object, and a null sQuery changes nothing.
		try {	
			if (null==sQuery) return(request);
			String[] arrPairs = new String[0]; 
			String sName = "";
			String sValue = "";
			String sQs = getQueryString(request);
			int iPos;
			
			//set old parameters to null - so they don't get included when calling getQueryString
			if (null!=sQs) {
				// Every name in the current merged query is first set to "null", so names absent
				// from sQuery drop out of later getQueryString results.
				arrPairs = ViewerTools.split(sQs,"&");
				for (int i=0;i<arrPairs.length;i++) {
					sName = arrPairs[i];
					iPos = arrPairs[i].indexOf("=");
					if (iPos>=0) sName = arrPairs[i].substring(0, iPos);
					request.setAttribute(sName, "null");
				}
			}	
			
			//set new parameters
			arrPairs = null;
			// Pairs without "=" are skipped and leave a null slot in the recorded name list.
			arrPairs = ViewerTools.split(sQuery,"&");
			
			String[] arrNames = new String[arrPairs.length]; 
			for (int i=0;i<arrPairs.length;i++) {
				iPos = arrPairs[i].indexOf("=");
				if (iPos>=0) {
					sName = arrPairs[i].substring(0, iPos);
					sValue = arrPairs[i].substring(iPos+1);
					
					request.setAttribute(sName,sValue);
					arrNames[i]=sName;
				}
			}
			// The recorded order lets getQueryString list these names first. Example: current
			// "a=1&b=2" and sQuery "b=3&c=4" yield a="null", b="3" and c="4", and getQueryString
			// returns "b=3&c=4".
			request.setAttribute("cdz.ListOfParameters",arrNames);
			
			arrNames = null;
		} catch (Exception e) {
			//trace errors to the console
			System.out.println("Call to updateQueryString function");
			e.printStackTrace();
			throw e;
		}
	
		return request;
	} //Utils.replaceQueryString()


	/**
	 * When the request has no attributes at all, the real query string is returned as it is.
	 */
	public synchronized String getQueryString(HttpServletRequest request)
	{
		// Merges the query string with the String parameters put into request scope;
		// parameters whose value is "null" are left out.
		String sQs = request.getQueryString();
		
		try {
		
			Enumeration enm = request.getAttributeNames();
			if (enm.hasMoreElements()) {
								
				// query string (sQs) and attribute parameters handled separately
				String sName = "";
				String sValue = "";
				String sPart = "";
				Vector vQuery = new Vector();
				String sPS1 = "";
								
				int iPos=0;
				boolean blnFound=false;
				
				//query parameters
				if (null!=sQs) {
					String[] arrPairs = ViewerTools.split(sQs,"&");

					int iLimit=arrPairs.length;
					// Only pieces containing "=" take part in the merge, so pieces without it are
					// left out of the rebuilt string.
					for (int i=0;i<iLimit;i++) {
						//for example #StartPage=document_14
						if (arrPairs[i].indexOf("=")>=0) {
							vQuery.addElement(arrPairs[i]);
						} else if (i==iLimit-1){
							if (arrPairs[i].indexOf("#")>=0) sPS1 = arrPairs[i];
						}	
					}	
				}
			
				String sAttr;
				while (enm.hasMoreElements()) {
					sAttr=(String)enm.nextElement();
					// Attribute values overwrite matching query pairs in place, and new names are
					// appended in the order the container enumerates them.
					if (isViewerParameter(sAttr, request.getAttribute(sAttr).getClass().getName())){
						sName=sAttr;
						sValue = (String)request.getAttribute(sAttr);
						if (null!=sValue){
								blnFound=false;
								for (int j=0;j<vQuery.size();j++) {
									sPart=(String)vQuery.elementAt(j);
									iPos=sPart.indexOf("=");
									if (iPos>=0){
										String sPartName = sPart.substring(0, iPos);
										if (sName.equals(sPartName)) {
											//replace
											vQuery.setElementAt(sPartName+"="+sValue, j);
											blnFound = true;
											break;
										} 
									} 	
								} //for
							if (!blnFound)
								vQuery.addElement(sName+"="+sValue);
						}
					}
				} // while

				// When the recorded names are no more than the pairs, the entry for each recorded
				// name is swapped to its position in the list. Example: [a=null,b=3,c=4] with
				// names [b,c] becomes [b=3,c=4,a=null].
				int iPropAdded = vQuery.size();
				String[] sortNames = (String[]) request.getAttribute("cdz.ListOfParameters");
				if (null != sortNames) {
					if (sortNames.length <= iPropAdded){
						for (int i=0; i<sortNames.length; i++){
							for (int j=0; j<iPropAdded; j++){
								sPart = (String) vQuery.elementAt(j);
								int eqPos = sPart.indexOf("=");
								if (eqPos>=0) 
									sPart = sPart.substring(0, eqPos);
								if (sPart.equals(sortNames[i])){
									String sTemp = (String) vQuery.elementAt(i);
									vQuery.setElementAt(vQuery.elementAt(j),i);
									vQuery.setElementAt(sTemp, j);
									break;
								}
							}
						}
					}
					sortNames = null;
				}

				// Pairs whose value is exactly "null" are left out, which is how names marked by
				// replaceQueryString disappear.
				sQs="";
				for (int i=0;i<iPropAdded;i++) {
					String sTest = (String)vQuery.elementAt(i);
					iPos=sTest.indexOf("=");
					if (iPos>=0) sPart = sTest.substring(iPos+1);
					if ((iPos>=0) && !sPart.equals("null")){
						if (!sQs.equals("")) sQs += "&";
						sQs += vQuery.elementAt(i);
					} 	
				} //for
				sPart=null;
			} //if
			enm = null; 
		} catch (Exception e) {
			// On an exception, sQs is returned as it stood at that moment, possibly half built.
			System.out.println("Call to getQueryString function");
			e.printStackTrace();
		}
		
		return sQs;
	} //Utils.getQueryString()

	/**
	 * Returns the value of the first cookie with exactly this name. The result is an empty string
	 * when there is no such cookie, no cookies, a null name or a null value.
	 */
	public synchronized String getCookieValue(String sCookieName, HttpServletRequest request)
	{
		String sReturn = "";
	
		if (null != sCookieName) {	

			if (null != request.getCookies()) {
				Cookie cCookie = null;
				Cookie[] arrCookies = request.getCookies();
				for (int i=0;i<arrCookies.length; i++) {
					cCookie = arrCookies[i];
					if (null!=cCookie && cCookie.getName().equals(sCookieName)) {
						// cookie value can legitimately be null
						if (null != cCookie.getValue()) sReturn = cCookie.getValue();
						break;
					}
				}
				cCookie = null;
				arrCookies = null;
			}

		}

		return sReturn;
	} //Utils.getCookieValue()


	/**
	 * Clears the cached resource tables when the garbage collector finalizes the instance.
	 */
	public void finalize() {
		objRes = null;
		objCalendarMonthRes = null;
		objCalendarDayRes = null;
	}

	/**
	 * Looks the formula up as a dictionary child. Any exception there, including a failed cast,
	 * counts as not found. A missing formula that starts with "=" is then created through
	 * createFormula.
	 */
	public synchronized ReportExpression getExpression(ReportDictionary objDict, String sFormula){
		ReportExpression objExp = null;
		try {
			objExp = (ReportExpression) objDict.getChild(sFormula);
		} catch (Exception e){
			objExp = null;
		}	
		if (null == objExp && null != sFormula) //This means that getChild returned null, so it might be a viewer extension (avalued list)
			if (sFormula.startsWith("=")) //Viewer expressions always start with '='
				objExp = (ReportExpression) objDict.createFormula(sFormula);
		return objExp;
	}

	/**
	 * Returns the shared SessionContextManager instance.
	 */
	public static SessionContextManager getSessionContextManager() {
		return SessionContextManager.getInstance();
	}

	// passes the prompt view language (request, else session) to the session context before its logon
	public static void appendPVLInfo(SessionContext sessionContext, HttpServletRequest request) {
		// The request parameter wins over the session value. An empty value counts as absent, and
		// nothing is set when neither source has one.
		String pvl = request.getParameter("pvl");
		if (null == pvl || pvl.equals(""))
			pvl = (String) request.getSession().getAttribute(ViewerTools.getSessionVariableKey("pvl"));
		if (null != pvl && !pvl.equals(""))
			sessionContext.getLoginInfo().set(LoginKey.PVL, ViewerTools.convStrToLocale(pvl));
	}

	/**
	 * Creates a new DHTMLLogger on each call and calls getInstance on it with the class name. It
	 * returns the object it created, not what getInstance returns.
	 */
	public static DHTMLLogger getLogger(String className) {
		DHTMLLogger rc = new DHTMLLogger();
		rc.getInstance(className);
		return rc;
	}

} //class Utils
