/*
 * Builds the JSON model that a viewer client needs when it opens a document, and returns it from
 * getInfo. The document is opened through the instance manager kept in the HTTP session, either
 * from a storage token or from a numeric document id. Once it is open, getInfo reads the document
 * properties, the report map, the report and drill states, the user rights, the fonts, the skins
 * and the locale formats, and writes each of them under a fixed key. Several values are also
 * stored in the HTTP session for later requests. getInfo records the resolved id with setDocID
 * before it calls applyCustomization, which reads that id back through getDocID. The format-number
 * helpers build parallel JSON arrays of number and date formats in a fixed order.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.i18n.locale.BoLocale;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.engine.format.FormatNumberType;
import com.torvevia.rebean.wi.model.engine.format.ICustomFormatNumber;
import com.torvevia.rebean.wi.model.engine.format.IFormatNumber;
import com.torvevia.rebean.wi.model.engine.settings.IFontMapping;
import com.torvevia.rebean.wi.model.engine.settings.ISkin;
import com.torvevia.rebean.wi.model.engine.settings.SkinType;
import com.torvevia.rebean.wi.model.reportspec.RGBColor;
import com.torvevia.rebean.wi.model.viewing.IReportNode;
import com.torvevia.rebean.wi.model.viewing.IReportState;
import com.torvevia.rebean.wi.model.viewing.drill.IDrillState;
import com.torvevia.rebean.wi.model.viewing.drill.IReportDrillState;
import com.torvevia.rebean.wi.model.viewing.tdc.ReferenceUpdateMode;
import com.torvevia.rebean.wi.services.IConfigurationService;
import com.torvevia.rebean.wi.services.IDocumentInstanceService;
import com.torvevia.rebean.wi.services.IFormatNumberService;
import com.torvevia.rebean.wi.services.IReportEngineDrillService;
import com.torvevia.rebean.wi.services.IReportMapService;
import com.torvevia.rebean.wi.toolbox.services.ServiceProvider;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.workspace.Workspace;
import com.sap.sl.workspace.service.WorkspaceService;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.reporting.DocumentHelper;
import com.sap.webi.client.toolkit.repository.DocumentInfo;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.sap.webi.client.toolkit.util.LocaleFormattings;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class InitDocument
{
	/**
	 * A single static logger is shared by every instance. Only info and debug messages are
	 * written, tracing the progress of getInfo.
	 */
	private static final DHTMLLogger _logger = DHTMLLogger.getLogger("com.torvevia.dhtml.InitDocument");

	private final String RTL = "rtl";
	private final String LTR = "ltr";

	private IEnterpriseSession _entSession;
	private UserSettings _userSettings;
	private IContext _globalCtx;
	private HttpSession _session;
	private HttpServletRequest _request;

	private RequestWrapper _requestWrapper;
	private InputFormsFactory _inputFormsFactory;

	/**
	 * Holds null until getInfo resolves the repository id. applyCustomization reads it through
	 * getDocID, so the folder lookup depends on getInfo having set it first.
	 */
	private String m_strDocID = null;

	public void setDocID(String id)
	{
		m_strDocID = id;
	}


	public String getDocID()
	{
		return m_strDocID;
	}


	/**
	 * Constructor
	 */
	public InitDocument(IEnterpriseSession entSession, UserSettings userSettings,
		IContext ctx, HttpSession session, HttpServletRequest request,
		RequestWrapper requestWrapper,
		InputFormsFactory inputFormsFactory)
	{
		_entSession = entSession;
		_userSettings = userSettings;
		_globalCtx = ctx;
		_session = session;
		_request = request;
		_requestWrapper = requestWrapper;
		_inputFormsFactory = inputFormsFactory;
	}

	/**
	 * get a set of document informations
	 */
	public JSONObject getInfo() throws Exception
	{
		// Everything is written into jsObj in order, and later puts replace earlier values under
		// the same key. Several query parameters are read with a default of "", so an absent
		// parameter and an empty one take the same branch.
		_logger.info("--> initDocument");

		JSONObject jsObj = new JSONObject();

		// get request query parameters
		String sViewerID = _requestWrapper.getQueryParameter("iViewerID", true);
		// An empty storage token sends control to the open-by-id branch. A non-empty one tries the
		// token first.
		String sTempEntry = _requestWrapper.getQueryParameter("sEntry", false, "");
		String sDocID = _requestWrapper.getQueryParameter("id", false, "");
				
		// fall back to the docid parameter
		if (sDocID.equals(""))
			sDocID = _requestWrapper.getQueryParameter("docid", false,"");

		// storage token max stack size
		jsObj.put("iStorageTokenStackSize", ServiceProvider.getStorageManagerService()
								.getStorageTokenMaxStackSize(_globalCtx)
								);

		IDocumentInstance newDocInstance = null;
		// The instance manager comes from the HTTP session, so viewer instances opened here can be
		// found again by viewer id in later requests on the same session.
		InstanceManager myViewerInstanceManager = InstanceManagerHelper.getInstanceManager(_session);
		
		// open document
		if (sTempEntry.equals("")) // no storage token: open from the document id
		{
			// sDocID must be a decimal integer here. If neither id nor docid was given, it is ""
			// and Integer.parseInt throws NumberFormatException, which leaves getInfo.
			_logger.info("Opening document from DocID=" + sDocID);

			// Prompt View Language
			String pvl = _requestWrapper.getQueryParameter("pvl");
			// Only this branch passes the prompt view language. The token fallbacks below use the
			// three-argument overload without it.
			newDocInstance = myViewerInstanceManager.openDocument(_globalCtx, Integer.parseInt(sDocID), sViewerID, pvl);
		}
		else
		{
			// try to open document from stored strEntry
			try
			{
				// A token is checked for validity before it is used. A false result, or any
				// exception while checking or opening, falls back to opening by document id.
				boolean bValidStoragetoken = ServicesHelper.getDocumentInstanceManagementService().isStorageTokenValid(_globalCtx, sTempEntry);

				if(bValidStoragetoken)
				{
					// storage token is valid, just open
					_logger.info("Opening document from storage token: " + sTempEntry);

					newDocInstance = myViewerInstanceManager.getDocumentFromStorageToken(_globalCtx, sTempEntry, sViewerID);
				}
				else
				{
					_logger.info("Could not open document from StorageToken: " + sTempEntry + " => trying from its DocID:" + sDocID);

					// Open document with docID
					newDocInstance = myViewerInstanceManager.openDocument(_globalCtx, Integer.parseInt(sDocID), sViewerID);
				}
			}
			catch(Exception ex)
			{
				// The fallback in this catch is not guarded, so a failure to open by id propagates
				// to the caller.
				ex.printStackTrace();
				_logger.info("Could not open document from StorageToken: " + sTempEntry + " => trying from its DocID:" + sDocID);

				// Open document with docID
				newDocInstance = myViewerInstanceManager.openDocument(_globalCtx, Integer.parseInt(sDocID), sViewerID);
			}
		}
	
		IDocumentInstanceService docInst = ServiceProvider.getDocumentInstanceService();
		// Asks the document instance service for an autosave document id for this instance. The
		// value is passed to the client unchanged under restoreId.
		String restoreId = docInst.getAutoSaveDocumentId(_globalCtx, newDocInstance);

		jsObj.put("restoreId", restoreId);
		
		Properties docProperties = docInst.getDocumentProperties(_globalCtx, newDocInstance);

		// orientation preference for this document
		String orientation = _userSettings.getUserPreference("DOCUMENT_WIOrientation");
		if(orientation == null) {
			orientation = "default";
		}
		
		boolean restored = false;
		// The repository id stored in the instance can differ from the requested id. In that case
		// the repository id replaces sDocID for all later lookups. For example, a request with
		// id=100 for an instance whose docrepoid is 205 yields forAutosave true and strDocID
		// "205".
		String docInfoId = docProperties.getProperty("docrepoid");

		if (!sDocID.equals(docInfoId))
		{
			restored = true;
			sDocID = docInfoId;
		}

		// User settings are bound to the opened instance and the resolved id before the
		// per-document right lookups below use that id.
		_userSettings.initDoc(newDocInstance, sDocID);

		// Must come before applyCustomization, which reads the id back through getDocID.
		setDocID(sDocID);

		jsObj.put("strDocID", sDocID);
		jsObj.put("containerID", _requestWrapper.getQueryParameter("containerId"));
		jsObj.put("forAutosave", restored );

		// Document-level rights are read as strings for the resolved id and passed to the client
		// unchanged.
		jsObj.put("_myFavoritesAddToFoldersRight", _userSettings.getUserDocRight("MYFAVORITES_ADDTOFOLDER_RIGHT", sDocID));
		jsObj.put("_myFavoritesEditRight", _userSettings.getUserDocRight("MYFAVORITES_EDIT_RIGHT", sDocID));
		jsObj.put("_myFavoritesDeleteRight", _userSettings.getUserDocRight("MYFAVORITES_DELETE_RIGHT", sDocID));

		// The document locale is used three times: as the client value, as the "pvl" session
		// entry, and as the locale for the first day of the week.
		Locale pvlocale = LocaleHelper.getDocumentLocale(_globalCtx, newDocInstance);
		String documentLanguage = pvlocale.toString();

		jsObj.put("_PVLocale", documentLanguage);
		_session.setAttribute(ViewerTools.getSessionVariableKey("pvl"), pvlocale.toString());
		// Gives a Calendar constant for the document language, for example 1 (SUNDAY) or 2
		// (MONDAY). Time zone GMT does not change this value.
		jsObj.put("_firstDayOfWeek", Calendar.getInstance(TimeZone.getTimeZone("GMT"), 
				ViewerTools.convStrToLocale(documentLanguage)).getFirstDayOfWeek());

		// store the MDP refresh flag only if given as parameter
		String sAllowedMDPRefresh = _requestWrapper.getQueryParameter("allowedMDPRefresh", false, "");
		
		// The per-document flag is written to the session only when the parameter is present.
		// Otherwise any value stored by an earlier request stays in place.
		if (!sAllowedMDPRefresh.equals(""))
			_session.setAttribute(ViewerTools.getSessionVariableKey(sDocID + ".allowedMDPFlag"), sAllowedMDPRefresh);
		// test if refresh on open is set for this document
		String sAlwaysDoMDPRefresh = docProperties.getProperty("effectiverefreshonopen", "false").toLowerCase(Locale.ENGLISH);
		boolean bAlwaysDoMDPRefresh = Boolean.parseBoolean(sAlwaysDoMDPRefresh);
		
		// test if refresh on open is requested by parameter
		String sDoMDPRefresh = _requestWrapper.getQueryParameter("sRefresh", false, "no");
		// accept 'y' as well as 'yes'
		if (sDoMDPRefresh.equalsIgnoreCase("y"))
			sDoMDPRefresh = "yes";
		String sFrom = _requestWrapper.getQueryParameter("sFrom",false, "");
		// Refresh on open is requested when sRefresh is "yes", or "y" in any case, or when the
		// document property is true. Opening from the query panel suppresses it. For example,
		// sRefresh=Y with sFrom empty gives true, while the same request with sFrom=QueryPanel
		// gives false.
		jsObj.put("doRefreshOnOpen", ((sDoMDPRefresh.equals("yes"))||(bAlwaysDoMDPRefresh)) && !sFrom.equalsIgnoreCase("QueryPanel") );
		
		// The session key is scoped to the viewer id. It stores the lowercased property string,
		// not the request flag.
		String sNOMDPDrillName = "CDZ."+sViewerID + ".doNotFetchDrillFilters";
		_session.setAttribute(sNOMDPDrillName, sAlwaysDoMDPRefresh );
				
		// Design mode
		jsObj.put("designModeState", docProperties.getProperty("last_design_mode", "data"));

		// get data providers
		Workspace workspace = DSLServicesHelper.getWorkspace(_globalCtx, newDocInstance);
		// The same workspace is reused later to read the parameter list.
		WorkspaceService wspService = DSLServicesHelper.getWorkspaceService(_globalCtx);
		List dps = wspService.getDataProviders(workspace);
		jsObj.put("arrDPs", DataProviderHelper.printDPs(_globalCtx, newDocInstance, dps));

		// get input forms data
		_inputFormsFactory.setContext(_globalCtx);
		// The factory needs both the context and the document properties before isDocHasInputForms
		// is asked.
		_inputFormsFactory.setDocProperty(docProperties);
		jsObj.put("_docHasInputForms", _inputFormsFactory.isDocHasInputForms());
		
		//get reports list
		IReportMapService reportMapService = (IReportMapService) Core.getService(IReportMapService.class);
		// report the view time security error message
		List reportMap = null;
		// Any exception from getReportMap is swallowed and reportMap stays null. Only a message
		// containing the specific error-code text is sent to the client as errorViewTimeSecurity.
		String errorCode = "";
		try {
			reportMap = reportMapService.getReportMap(_globalCtx, newDocInstance);
		} catch (Exception e) {
			String missedPreReqMessage = e.getLocalizedMessage();
			if (missedPreReqMessage != null && missedPreReqMessage.contains("IES 10847")) {
				errorCode = missedPreReqMessage;
			}
		}
		if (!errorCode.isEmpty()) {
			jsObj.put("errorViewTimeSecurity", errorCode);
		}
		int nbReportsInDoc = 0;
		try {
			// A null report map yields a report count of 0 rather than an exception.
			nbReportsInDoc = reportMap != null ? reportMap.size() : 0;
		} catch (Exception e) {
			if (nbReportsInDoc == 0){
				throw new Exception("VIEWER:_ERR_DOCUMENT_HAS_NO_REPORT");
			} else {
				throw e;
			}
		}

		jsObj.put("nbReports", nbReportsInDoc);
		_logger.info("Document contains <" + nbReportsInDoc + "> reports");

		// Stays "0" when the navigation state cannot be read. The failure is only logged.
		String strDocLastSavedReportIndex = "0";
		try
		{
			strDocLastSavedReportIndex = docInst.getNavigationState(_globalCtx, newDocInstance).getSelectedReportID();
		}
		catch(Exception e)
		{
			_logger.info("Cannot get selected report from document instance: " + e.getLocalizedMessage());
		}

		// Update JSON object with Saved report index
		jsObj.put("strSavedReportIndex", strDocLastSavedReportIndex);

		// get report id from report name
		String iReportID = "";
		String sReportName = _requestWrapper.getQueryParameter("sReportName",false, "");
		// With a report name, the iReport parameter is ignored. The name is matched
		// case-insensitively against node names and the first match wins; with no match iReportID
		// stays "". If reportMap is null, the iReport parameter is used even when a name was
		// given.
		if (!sReportName.equals("") && reportMap != null)
		{
			for (Iterator it = reportMap.iterator(); it.hasNext();)
			{
				IReportNode reportNode = (IReportNode) it.next();
				if (reportNode.getNodeName().equalsIgnoreCase(sReportName))
				{
					iReportID = (String) reportNode.getID();
					break;
				}
			}
		}
		else
		{
			iReportID = _requestWrapper.getQueryParameter("iReport", false, "");
		}

		// An empty selection falls back to the report saved in the document, or to "0" from above.
		if(iReportID.equals("")) {
			iReportID = strDocLastSavedReportIndex;
		}

		jsObj.put("iReportID", iReportID);
		_logger.info("iReportID:" + iReportID);

		//pagemode
		String pageMode = _requestWrapper.getQueryParameter("sPageMode",false, "");
		jsObj.put("strPageMode", pageMode);
		String iPage = _requestWrapper.getQueryParameter("iPage",false, "");
		jsObj.put("iPage", iPage);

		// Builds a query fragment from the page parameters. For example, iPage=3 with no nbPage
		// gives "&iPage=3&nbPage=NaN", and with no parameters at all it gives
		// "&iPage=&nbPage=NaN".
		String strPageParam = "&iPage=" + iPage;

		String nbPage= _requestWrapper.getQueryParameter("nbPage" ,false, "NaN");

		jsObj.put("nbPage", nbPage);
		strPageParam += "&nbPage=" + nbPage;
		jsObj.put("strPageParam", strPageParam);

		// *****************************
		// Retrieve report state
		// *****************************
		IDocumentInstanceService docInstanceService = ServicesHelper
				.getDocumentInstanceService();
		// Report states come from the ServiceProvider service, while the drill state below comes
		// from the ServicesHelper service.
		List reportStates = docInst.getReportState(_globalCtx, newDocInstance);
		// check whether admin sets some customizations
		applyCustomization(newDocInstance, docInstanceService, reportStates, jsObj);

		// Read after applyCustomization, so any drill ended there is already reflected in the
		// modes computed below.
		IDrillState drillState = docInstanceService.getDrillState(_globalCtx,
				newDocInstance);
		// report mode
		IReportDrillState reportDrillState = drillState.getReportsDrillState().get(iReportID);
		// A selected id with no drill-state entry is treated as Viewing.
		boolean isAnalysisMode = reportDrillState != null && reportDrillState.isInDrillMode();
		String strReportMode = (isAnalysisMode ? "Analysis" : "Viewing");
		jsObj.put("strReportMode", strReportMode);

		boolean showDrillBar = "Y".equals(_userSettings.getUserPreference("DOCUMENT_WIDrillBar"));
		// check if the report is in lite mode
		boolean isDrillMode = false;
		if (strReportMode.equals("Analysis"))
		{
			// Lite drill means the report is in drill mode while its output is not.
			isDrillMode = !reportDrillState.isOutputInDrillMode();
		}
		jsObj.put("drillLite", isDrillMode);

		// The drill bar is shown in lite mode, or in Analysis mode when the user preference
		// DOCUMENT_WIDrillBar is exactly "Y".
		boolean isDrillbarEnabled = isDrillMode || (strReportMode.equals("Analysis") && showDrillBar);
		jsObj.put("drillBar", isDrillbarEnabled);

		boolean isTDEnabled = docInst.getTrackDataState(_globalCtx, newDocInstance).getMode() != ReferenceUpdateMode.DISABLED;
		jsObj.put("tdcActivate", isTDEnabled);

		JSONObject pageSlots = new JSONObject();
		// The page slot cursor always starts at the first horizontal and vertical slot, and
		// neither is marked as the last slot.
		pageSlots.put("curHSlotIdx", 0);
		pageSlots.put("curVSlotIdx", 0);
		pageSlots.put("isLastHSlot", false);
		pageSlots.put("isLastVSlot", false);
		jsObj.put("pageSlots", pageSlots);
		JSONArray arrReports = new JSONArray();
		// Position in reportStates. It is also used to pair each state with the reportMap node at
		// the same position.
		int index = 0;

		// send the report info object for each report
		for (Iterator it = reportStates.iterator(); it.hasNext();)
		{
			IReportState report = (IReportState) it.next();
			String managedObjId = String.valueOf(report.getID());
			JSONObject jsReportObj = new JSONObject();
			jsReportObj.put("reportID", managedObjId);

			// Name and leaf status come from the report-map node at the same position when one
			// exists. Otherwise they come from the report state, which is treated as a leaf.
			if (reportMap != null && reportMap.size() > 0 && reportMap.size() > index)
			{
				IReportNode reportNode = (IReportNode) reportMap.get(index);
				jsReportObj.put("name", reportNode.getNodeName());
				jsReportObj.put("isLeaf", !reportNode.hasChild());
			}
			else
			{
				jsReportObj.put("name", report.getName());
				jsReportObj.put("isLeaf", true); //Report are leaves
			}

			// Check if current managed element is the current selected report
			if (iReportID.equals(managedObjId))
			{
				// The selected report reuses the page parameters and the modes computed above. Its
				// foldPanel value is also copied to the top level, so that key is set only when
				// some report id matches iReportID.
				jsReportObj.put("pageMode", pageMode);
				jsReportObj.put("page", iPage);
				jsReportObj.put("nbPage", nbPage);
				jsReportObj.put("repMode", strReportMode);
				jsReportObj.put("drillBar", isDrillbarEnabled);
				jsReportObj.put("drillLite", isDrillMode);
				jsReportObj.put("tdcActivate", isTDEnabled);
				String foldPanel = report.isOutlineVisible() ? "1" : "0";
				jsReportObj.put("foldPanel", foldPanel);
				jsObj.put("foldPanel", foldPanel);
				jsReportObj.put("zoom", 100);
			}
			else
			{
				// Other reports get blank page data, and their own drill modes are derived with
				// the same rules as the selected report.
				jsReportObj.put("pageMode", "");
				jsReportObj.put("page", "");
				jsReportObj.put("nbPage", "NaN");

				IReportDrillState reportDrillStateBis = drillState.getReportsDrillState().get(managedObjId);
				boolean isAnalysisModeBis = reportDrillStateBis.isInDrillMode();
				String strReportModeBis = (isAnalysisModeBis ? "Analysis" : "Viewing");
				jsReportObj.put("repMode", strReportModeBis);

				boolean bDrillLiteModeBis = false;
				if (strReportModeBis.equals("Analysis"))
				{
					bDrillLiteModeBis = !reportDrillStateBis.isOutputInDrillMode();
				}
				jsReportObj.put("drillLite", bDrillLiteModeBis);

				boolean isDrillbarEnabledBis = bDrillLiteModeBis || (strReportModeBis.equals("Analysis") && showDrillBar);
				jsReportObj.put("drillBar", isDrillbarEnabledBis);
				jsReportObj.put("tdcActivate", isTDEnabled);
				jsReportObj.put("foldPanel", report.isOutlineVisible() ? "1" : "0");
				jsReportObj.put("zoom", 100);
			}
			_logger.info("\ti:" + index);
			_logger.info("\trid:" + managedObjId);

			// Writes at the current position and then advances, so arrReports keeps the order of
			// reportStates.
			arrReports.put(index++, jsReportObj);
		}

		jsObj.put("arrReports", arrReports);
		_logger.info("\tarrReports:" + arrReports);

		// customize prompt dialog
		Properties properties = (Properties) _session.getAttribute("BO_CUSTOM_PROPS");
		// Custom properties live in the session under BO_CUSTOM_PROPS and are created once if
		// missing. The same Properties object is then updated in place.
		if(properties == null) {
			properties = new Properties();
			_session.setAttribute("BO_CUSTOM_PROPS", properties);
		}
		String customPrompts = _requestWrapper.getQueryParameter("useCustomPrompts", false, "");
		if(!customPrompts.equals("")) {
			properties.setProperty("useCustomPrompts", customPrompts);
			_session.setAttribute("BO_CUSTOM_PROPS", properties);
			// The parameter is removed after it is copied, so later reads through the same wrapper
			// no longer see it.
			_requestWrapper.removeQueryParameter("useCustomPrompts");
		}

		_logger.info("\tRetrieve platorm & server fonts.");

		IConfigurationService confService = (IConfigurationService) Core.getService(com.torvevia.rebean.wi.services.IConfigurationService.class);
		// Fonts are read for the HTML platform.
		IFontMapping[] fonts = confService.getInstalledFontNames(_globalCtx,com.torvevia.rebean.wi.model.engine.settings.PlatformType.HTML);
		int length = fonts.length;

		JSONArray serverFonts = new JSONArray();
		JSONArray platformFonts = new JSONArray();

		// Server and platform names are pushed in step, so index i in allFonts and platformFonts
		// refers to the same font. Both names are trimmed.
		for(int i = 0; i < length; i++) {
			IFontMapping font = fonts[i];
			serverFonts.put(font.getServerName().trim());
			platformFonts.put(font.getPlatformName().trim());
		}

		jsObj.put("allFonts", serverFonts);
		jsObj.put("platformFonts", platformFonts);

		printAllSkins(confService, _globalCtx, jsObj);

		// calculationmode counts as true only for "true" in any case. When it is true, the last
		// refresh date is sent as "".
		boolean onlineMode = Boolean.parseBoolean(docProperties.getProperty("calculationmode"));
		jsObj.put("hanaOnlineMode", onlineMode);
		String sRefreshDate = docProperties.getProperty("lastrefreshdate");
		if(sRefreshDate == null) 
			sRefreshDate = "";
		if (onlineMode)
			sRefreshDate = "";					
		jsObj.put("strLastRefreshDate", sRefreshDate);
		long refreshTime = 0;
		String sRefreshTime = docProperties.getProperty("lastrefreshtime");
		if(sRefreshTime != null) {
			// The stored value is in seconds and the client gets milliseconds. For example, "1500"
			// becomes 1500000. A non-numeric value throws NumberFormatException.
			refreshTime = Long.parseLong(sRefreshTime) * 1000;
		}
		jsObj.put("_lLastRefreshMilliSecDate", refreshTime);

		String strCreationDate = docProperties.getProperty("creationdate");
		if(strCreationDate == null) {
			strCreationDate = "";
		}
		jsObj.put("strCreationDate", strCreationDate);

		long creationTime = 0;
		String sCreationTime = docProperties.getProperty("creationtime");
		if(sCreationTime != null) {
			creationTime = Long.parseLong(sCreationTime) * 1000;
		}
		jsObj.put("lCreationMilliSecTime", creationTime);

		String sPropValue = docProperties.getProperty("lastrefreshduration", "0");
		// Defaults to "0" when the property is missing. Any other non-numeric value throws
		// NumberFormatException.
		jsObj.put("lastRefreshDuration", Long.parseLong(sPropValue));

		sPropValue = docProperties.getProperty("ispartiallyrefreshed", "false").toLowerCase(Locale.ENGLISH);
		jsObj.put("blnPartialResult", Boolean.parseBoolean(sPropValue));

		sPropValue = docProperties.getProperty("hassamplingresults", "false").toLowerCase(Locale.ENGLISH);
		jsObj.put("hasSampleResult", Boolean.parseBoolean(sPropValue));

		jsObj.put("strDocName", docProperties.getProperty("name",""));
		jsObj.put("strAuthor", docProperties.getProperty("createdby",""));
		jsObj.put("strLastSavedBy", docProperties.getProperty("lastsavedby",""));

		jsObj.put("bhideWarningIconsChart", Boolean.parseBoolean(docProperties.getProperty("hidewarningsinchart", "false").toLowerCase(Locale.ENGLISH)));

		String sbUseQueryDrill = docProperties.getProperty("querydrill", "false");
		// Sent as a lowercased string, not as a boolean.
		jsObj.put("bUseQueryDrill", sbUseQueryDrill.toLowerCase(Locale.ENGLISH));
		_logger.info("sbUseQueryDrill=" + sbUseQueryDrill);

		// Only the exact lowercase string "true" disables the query panel. Other properties here
		// are lowercased before parsing.
		jsObj.put("disableQueryPanel", docProperties.getProperty("disablequerypanel", "false").equals("true") ? true : false);

		// Test if there are prompts
		List parameters = null;
		try
		{
			// A failure to read the parameter list is ignored, and hasPromptsHana is then false.
			parameters = wspService.getParametersList(workspace);
		}
		catch (Exception ex)
		{

		}
		jsObj.put("hasPromptsHana", parameters != null && parameters.size() > 0);

		jsObj.put("sharedObject", Boolean.parseBoolean(docProperties.getProperty("so_check_verison_on_open")));

		// reading direction support
		String readingdirection = _userSettings.getWebiProperty("WEBI_DOCUMENT_CONTENT_ALIGNMENT");

		// Direction is resolved from the orientation preference ("default" when unset), the
		// content alignment property, the document language and the UI locale.
		jsObj.put("readingdirection", DocumentHelper.getReadingDirection(_globalCtx, orientation, readingdirection, documentLanguage, LocaleHelper.getUILocale(_request)));

		boolean bSOUpdateOnOpen = Boolean.parseBoolean(docProperties.getProperty("so_update_on_open")); 
		jsObj.put("sharedObjectUpdateOnOpen", bSOUpdateOnOpen);

		// check the formatting edit right
		boolean hasEditFormatRightManual = "full".equals(_userSettings.getUserRight("EDIT_DOCUMENT_FORMATING"));
		// Shared objects are updated and formats reapplied only when update-on-open is set and the
		// user's formatting right is exactly "full".
		if ( bSOUpdateOnOpen && hasEditFormatRightManual )
		{
			new SharedObjectHelper( _globalCtx ).updateAllSO(newDocInstance);
			DocumentHelper.applyFormat(_globalCtx, newDocInstance);
		}

		jsObj.put("bUndoableAction", true);

		String sUserRight = _userSettings.getUserRight("CREATE_MERGE_DIMENSION");
		// Sent to the client as a lowercased string under bMergeDimensions.
		String sAutosynchro = docProperties.getProperty("autosynchro", "false").toLowerCase(Locale.ENGLISH);

		// get the localized document name and description from the document manager
		int iDocID = Integer.parseInt(sDocID);
		// With no session context, none of the localization keys are written. docCUID is written
		// only when the document info is found.
		SessionContext sessionContext = (SessionContext) _session.getAttribute(ViewerTools.getSessionContextVariable(_request));
		if (sessionContext != null)
		{
			try
			{
				DocumentInfo docInfo = sessionContext.getUserSession().getResourceManager().getDocumentManager().getDocumentInfo(iDocID);
				if (null != docInfo)
				{
					boolean isLocalizedDoc = docInfo.isLocalized();
					String sLocalizedName = docInfo.localizedName();
					String sLocalizedDescription = docInfo.localizedDescription();

					jsObj.put("isLocalizedDoc", isLocalizedDoc);
					jsObj.put("localizedDocName", sLocalizedName);
					jsObj.put("localizedDocDescription", sLocalizedDescription);
					jsObj.put("docCUID", docInfo.cuid());
				}
			}
			catch (Exception e)
			{
				// On failure only the three localization keys get fallback values; docCUID stays
				// absent.
				jsObj.put("isLocalizedDoc", false);
				jsObj.put("localizedDocName", "");
				jsObj.put("localizedDocDescription", "");
			}
		}

		// The storage token is taken from the viewer instance registered under the viewer id.
		// sViewerID was read as a required parameter and must parse as an integer.
		jsObj.put("strEntry", myViewerInstanceManager.getViewerInstance(Integer.parseInt(sViewerID)).getStorageToken());

		jsObj.put("_usrCreateMergeDimension",sUserRight);

		jsObj.put("bMergeDimensions", sAutosynchro);


		jsObj.put("_usrEditPref", _userSettings.getUserRight("EDIT_PREFERENCES"));

		jsObj.put("_usrRefreshDoc", _userSettings.getUserDocRight("REFRESH_DOCUMENT", sDocID));
		jsObj.put("_usrEditQuery", _userSettings.getUserDocRight("EDIT_QUERY", sDocID));
		jsObj.put("_usrEditSQL", _userSettings.getUserRight("EDIT_QUERY_SQL"));
		jsObj.put("_usrViewSQL", _userSettings.getUserRight("VIEW_QUERY_SQL_ANALYSIS"));

		// download rights
		String strDownload =_userSettings.getUserDocRight("DOWNLOAD", sDocID);
		String strDownloadAsPDF =_userSettings.getUserDocRight("DOWNLOAD_AS_PDF", sDocID);
		String strDownloadAsExcel = _userSettings.getUserDocRight("DOWNLOAD_AS_EXCEL", sDocID);
		String strDownloadAsCSV = _userSettings.getUserDocRight("DOWNLOAD_AS_CSV", sDocID);
		String strDownloadAsTXT = _userSettings.getUserDocRight("DOWNLOAD_AS_TXT", sDocID);

		// comment rights for the document
		jsObj.put("_usrCreateComment", _userSettings.getUserDocRight("CREATE_COMMENT", sDocID));
		jsObj.put("_usrReadComment", _userSettings.getUserDocRight("READ_COMMENT", sDocID));
		jsObj.put("_usrReadOwnerComment", _userSettings.getUserDocRight("READ_OWNER_COMMENT", sDocID));
		jsObj.put("_usrEditComment", _userSettings.getUserDocRight("EDIT_COMMENT", sDocID));
		jsObj.put("_usrEditOwnerComment", _userSettings.getUserDocRight("EDIT_OWNER_COMMENT", sDocID));
		jsObj.put("_usrHideComment", _userSettings.getUserDocRight("HIDE_COMMENT", sDocID));
		jsObj.put("_usrHideOwnerComment", _userSettings.getUserDocRight("HIDE_OWNER_COMMENT", sDocID));

		jsObj.put("_usrDownload", strDownload);
		// A "full" general download right overrides each format-specific right. For example,
		// DOWNLOAD "full" with DOWNLOAD_AS_PDF "none" gives _usrDownloadPDF "full". Otherwise the
		// format-specific value is sent.
		jsObj.put("_usrDownloadExcel", "full".equals(strDownload) ? "full" :strDownloadAsExcel);
		jsObj.put("_usrDownloadPDF", "full".equals(strDownload) ? "full" : strDownloadAsPDF);
		jsObj.put("_usrDownloadCSV", "full".equals(strDownload) ? "full" : strDownloadAsCSV);
		jsObj.put("_usrDownloadText", "full".equals(strDownload) ? "full" : strDownloadAsTXT);

		jsObj.put("_usrEditDoc", _userSettings.getUserDocRight("EDIT_DOCUMENT", sDocID));

		jsObj.put("_usrSaveDoc", _userSettings.getUserDocRight("SAVE_DOCUMENT", sDocID));
		jsObj.put("_usrSaveAsDoc", _userSettings.getUserDocRight("SAVE_AS_DOCUMENT", sDocID));

		// rights for shared object publishing
		jsObj.put("_usrPublishSharedObject", _userSettings.getUserDocRight("PUBLISH_SHARED_OBJECT", sDocID));

		// Stays null unless the default date-time format is a DefaultDateTimeFormatNumber. In that
		// case _inputFormatDate below is "".
		com.torvevia.rebean.wi.FormatNumber dateFormat = null;
		IFormatNumberService format_svc = (IFormatNumberService) Core.getService(IFormatNumberService.class);

		Locale uiLocale = LocaleHelper.getUILocale(_request);
		String lang = uiLocale.toString();
		// The Java legacy codes "iw" and "no" are mapped to "he" and "nb" before the lookup. If
		// the lookup by locale name fails, the code retries it as a language code.
		if("iw".equals(lang))
			lang = "he";
		else if("no".equals(lang))
			lang = "nb";
		BoLocale bolocale = BoLocale.getInstance(lang);
		if(null == bolocale)
			bolocale = BoLocale.getInstanceFromBoLanguageCode(lang);
		if(bolocale != null) {
			String decimalPoint = bolocale.decimal_point();
			// The decimal separator key is written only when the locale gives a non-empty value.
			if((decimalPoint != null) && (decimalPoint.length() > 0))
				jsObj.put("_floatSeparatorFromUILocale", decimalPoint);
		}
		com.torvevia.rebean.wi.model.engine.format.IFormatNumber dfn = format_svc.getDefaultFormatNumber(_globalCtx, FormatNumberType.DATE_TIME, uiLocale);
		if((null !=  dfn) && (dfn instanceof com.torvevia.rebean.wi.DefaultDateTimeFormatNumber))
			dateFormat = ((com.torvevia.rebean.wi.DefaultDateTimeFormatNumber)dfn).getDateFormatting();

		String defaultDateFormat = dateFormat != null ? dateFormat.getPositive() : "";
		jsObj.put("_inputFormatDate", defaultDateFormat);

		String bIsInstance = docProperties.getProperty("isinstance");
		// Only the exact string "true" marks the document as an instance. Any other value or
		// absence gives false.
		if(!"true".equals(bIsInstance))
			bIsInstance = "false";
		jsObj.put("isInstance", Boolean.parseBoolean(bIsInstance));

		// Add Default document locale Date formatting.
		Locale localePV = LocaleHelper.getDocumentLocale(_globalCtx, newDocInstance);
		LocaleFormattings localeFormattings = new LocaleFormattings(localePV);
		// Two patterns are taken from the document locale, one without time (false) and one with
		// time (true).
		jsObj.put("strDocDateFormat", localeFormattings.getPattern(false));
		jsObj.put("strDocDateTimeFormat", localeFormattings.getPattern(true));
		
		String appKind = _requestWrapper.getQueryParameter("appKind", false, "");
		// Every key of the platform configuration is copied into the result, and a key that
		// already exists is overwritten.
		if (null != appKind && !appKind.equals("")){
			PlatformActionRetriever action = new PlatformActionRetriever();
			JSONObject jsConfig = action.getJSonModel(_entSession,sDocID,appKind);
			Iterator<String> keysToCopyIterator = jsConfig.keys();
			while(keysToCopyIterator.hasNext()) {
				String key = keysToCopyIterator.next();
				jsObj.put(key, jsConfig.get(key));
			}	
		}
		_logger.debug(" jsObj:" + jsObj.toString());

		_logger.info("<-- initDocument");
		return jsObj;
	}

	/**
	 * Each skin becomes an object holding its background-image property as url and its name as
	 * value. A JSONException stops the loop and skips the final put, so the property is then
	 * absent.
	 */
	private void printSkins(List<ISkin> skins, JSONObject jsObj, String property)
	{
		try
		{
			JSONArray skinsArray = new JSONArray();
			ISkin currSkin = null;
			JSONObject currSkinObject = null;
			int j = 0;

			for(Iterator i = skins.iterator(); i.hasNext();)
			{
				currSkin = (ISkin)i.next();
				currSkinObject = new JSONObject();
				currSkinObject.put("url", currSkin.getProperties().getProperty("background-image"));
				currSkinObject.put("value", currSkin.getName());
				skinsArray.put(j++, currSkinObject);
			}
			jsObj.put(property, skinsArray);
		}
		catch(JSONException jse)
		{
			// Do nothing
		}
	}


	/**
	 * Fetches report, section, block and cell skins in that order and writes each list under its
	 * own key.
	 */
	private void printAllSkins(IConfigurationService confService, IContext ctx, JSONObject jsObj)
	{
		List<ISkin> skins = confService.getSkins(ctx, SkinType.REPORT);
		printSkins(skins, jsObj, "reportSkins");

		skins = confService.getSkins(ctx, SkinType.SECTION);
		printSkins(skins, jsObj, "sectionSkins");

		skins = confService.getSkins(ctx, SkinType.BLOCK);
		printSkins(skins, jsObj, "blockSkins");

		skins = confService.getSkins(ctx, SkinType.CELL);
		printSkins(skins, jsObj, "cellSkins");
	}


	/**
	 * Adds a "Default" entry with an empty token. The callers call it first so that this entry
	 * leads each array.
	 */
	private void getDefaultFormatNumber(JSONArray formatNumberArr)
	{
		JSONObject formatNumberObj = new JSONObject();
		try
		{
			formatNumberObj.put("template", "Default");
			formatNumberObj.put("token", "");
			formatNumberArr.put(formatNumberObj);
		}
		catch(JSONException jse)
		{
			// Do nothing
		}
	}


	/**
	 * Builds the displayed template as "positive; negative". For example, a positive sample "1.00"
	 * and a negative sample "-1.00" give "1.00; -1.00". Custom formats send their own template
	 * instead. A JSONException drops only the current format.
	 */
	private void getFormatNumber(IFormatNumber[] formatNumbers, JSONArray formatNumberArr)
	{
		for(int i = 0; i < formatNumbers.length; i++)
		{
			try
			{
				JSONObject formatNumberObj = new JSONObject();
				formatNumberObj.put("token", formatNumbers[i].getToken());
				String positive = formatNumbers[i].getSample(IFormatNumber.TemplateType.POSITIVE);
				formatNumberObj.put("positive", positive);

				// send color info with the format number
				RGBColor posColor = formatNumbers[i].getColor(IFormatNumber.TemplateType.POSITIVE);
				if(posColor != null)
				{
					formatNumberObj.put("poscolor", posColor.toString());
				}

				StringBuilder s = new StringBuilder(positive);

				// A negative sample is requested when a negative template exists or the format is
				// currency. Booleans append their null sample instead.
				if((formatNumbers[i].getNegative() != null) || (formatNumbers[i].getType() == FormatNumberType.CURRENCY))
				{
					String negative = formatNumbers[i].getSample(IFormatNumber.TemplateType.NEGATIVE);
					if(negative != null)
					{
						formatNumberObj.put("negative", negative);
						s.append("; " + negative);

						// send color info with the format number
						RGBColor negColor = formatNumbers[i].getColor(IFormatNumber.TemplateType.NEGATIVE);
						if(negColor != null)
						{
							formatNumberObj.put("negcolor", negColor.toString());
						}
					}
				}
				else if(formatNumbers[i].getType() == FormatNumberType.BOOLEAN)
				{
					// In this case, s is the template that we display.
					String nullStr = formatNumbers[i].getSample(IFormatNumber.TemplateType.NULL);
					formatNumberObj.put("negative", nullStr);
					s.append("; " + nullStr);
				}


				// custom formats send their own template
				if(formatNumbers[i].getType() == FormatNumberType.CUSTOM)
				{
					formatNumberObj.put("template", formatNumbers[i].getTemplate());
					formatNumberArr.put(formatNumberObj);
				}
				else
				{
					formatNumberObj.put("template", s.toString());
					formatNumberArr.put(formatNumberObj);
				}
			}
			catch(JSONException jse)
			{
				// The format cannot be send to client
			}
		}
	}


	/**
	 * Numeric formats are appended in the order default, number, currency, percent, boolean,
	 * custom. Date formats are appended as default, date-time, boolean. Percentages are fetched
	 * before currencies but appended after them.
	 */
	private void printFormatNumbers(IDocumentInstance docInst, IContext ctx, JSONObject jsObj)
	{
		// get the document locale
		Locale documentLocale = ServiceProvider.getDocumentInstanceService().getDocumentLocale(ctx, docInst);

		IFormatNumberService formatNumberSvc = ServiceProvider.getFormatNumberService();
		IFormatNumber[] numbers = formatNumberSvc.getFormatNumbers(ctx, FormatNumberType.NUMBER, documentLocale);
		IFormatNumber[] percentages = formatNumberSvc.getFormatNumbers(ctx, FormatNumberType.PERCENT, documentLocale);
		IFormatNumber[] currencies = formatNumberSvc.getFormatNumbers(ctx, FormatNumberType.CURRENCY, documentLocale);

		IFormatNumber[] dates = formatNumberSvc.getFormatNumbers(ctx, FormatNumberType.DATE_TIME, documentLocale);
		IFormatNumber[] booleans = formatNumberSvc.getFormatNumbers(ctx, FormatNumberType.BOOLEAN, documentLocale);
		ICustomFormatNumber[] customs = formatNumberSvc.getCustomFormatNumbers(ctx, docInst);

		JSONArray formatNumberArr = new JSONArray();
		getDefaultFormatNumber(formatNumberArr);
		getFormatNumber(numbers, formatNumberArr);
		getFormatNumber(currencies, formatNumberArr);
		getFormatNumber(percentages, formatNumberArr);
		getFormatNumber(booleans, formatNumberArr);
		getFormatNumber(customs, formatNumberArr);
		JSONArray formatDateArr = new JSONArray();
		getDefaultFormatNumber(formatDateArr);
		getFormatNumber(dates, formatDateArr);
		getFormatNumber(booleans, formatDateArr);

		try
		{
			jsObj.put("formatNumericArr", formatNumberArr);
			jsObj.put("formatDateArr", formatDateArr);
		}
		catch(JSONException jse)
		{
			// The format cannot be send to client
		}
	}


	// apply the admin customization settings
	private void applyCustomization(IDocumentInstance docInstance, IDocumentInstanceService docInstanceService, List<IReportState> reportStates, JSONObject jsObj) throws Exception
	{
		// get the settings
		JSONObject jsCustomization = _userSettings.getJSONCustomization();
		// A null customization skips both the drill step and the folder step.
		if (jsCustomization != null)
		{
			// check "Drill Anywhere"
			JSONArray features = jsCustomization.optJSONArray("features");
			if (features != null)
			{
				for (int i = 0; i < features.length(); i++)
				{
					// Each feature entry is cast to String. The first entry equal to "Drill", in
					// any case, triggers the work below, and the loop then stops.
					String feature = (String) features.get(i);
					if (feature.equalsIgnoreCase("Drill"))
					{
						// end the current drill session in WI report engine
						IDrillState drillState = docInstanceService.getDrillState(_globalCtx, docInstance);
						IReportEngineDrillService drillService = ServicesHelper.getReportEngineDrillService();
						for (Iterator it = reportStates.iterator(); it.hasNext();)
						{
							IReportState report = (IReportState) it.next();
							String managedObjId = String.valueOf(report.getID());
							{
								IReportDrillState reportDrillState = drillState.getReportsDrillState().get(managedObjId);
								// A drill is ended only for reports that are in drill mode and
								// whose output is also in drill mode. Lite-mode reports are left
								// untouched.
								if (reportDrillState.isInDrillMode()&&reportDrillState.isOutputInDrillMode())
								{
									drillService.endDrill(_globalCtx, docInstance, managedObjId);
								}
							}
						}
						break;
					}
				}
			}
		}
		// The folder lookup uses getDocID, so it depends on getInfo having called setDocID
		// earlier.
		if (jsCustomization != null && jsCustomization.optBoolean("hasCustoFolder", false) == true)
		{
			PlatformActionRetriever action = new PlatformActionRetriever();
			String jsFolder = action.getDocumentFolders(_entSession,getDocID());
			jsObj.put("docFolders", jsFolder);
		}
	}
	
	// release the held references
	protected void finalize() throws Throwable
	{
		_entSession=null;
		_userSettings = null;
		_globalCtx = null;
		_session = null;
		_request = null;
		_requestWrapper = null;
		super.finalize();
	}

}
