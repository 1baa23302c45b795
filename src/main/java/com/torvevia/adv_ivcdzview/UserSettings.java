/*
 * Loads, caches and serves a user's profile strings and access rights through an enterprise SDK
 * session. init finds the user object and snapshots eight profile properties, each with a
 * fallback. It then evaluates the rights listed in rightsMapping against the given document's
 * security info and against one application object. Each cached key is tagged in objUsedKeys as P,
 * R or W. getUserSetting uses that tag to pick a cache, getUserProfile reads the live user info,
 * and setUserProfile checks values through the shared ParamChecker before writing.
 * printLayoutProfile merges both sources into lines of the form _name=value;, and init must run
 * before the getters.
 */
package com.torvevia.adv_ivcdzview;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.SDKServerException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.ISecurityInfo;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import com.crystaldecisions.sdk.plugin.desktop.user.IUser;
import com.sap.json.JSONObject;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * this class represents Cadenza user settings (rights and profile).
 */
public class UserSettings implements Serializable
{
    /**
     * the user object.
     */

    transient private IUser userObject;

    /**
     * Live user info, read by getUserProfile and written by setUserProfile. Like the other
     * transient fields it is null after deserialization until init runs again, while the
     * non-transient Hashtables are serialized with the object.
     */
    transient private IUserInfo userInfo;

    /**
     * Kept from the last init so initDoc can run init again for another document without the
     * caller passing the session.
     */
    transient private IEnterpriseSession entSession;

    // the document whose rights are loaded
    private String rightsDocID;

    /**
     * Right name to "full" or "none" for object rights (type 0) and corporate rights (type 2). It
     * is replaced on every init and stays empty when the document ID is not numeric or matches no
     * object.
     */
    private Hashtable userRights;

    // webi rights for user
    private Hashtable userWebiRights;

    // user profile (global level) <Key:String, Value:String>
    private Hashtable userProfile;

    /**
     * Tags decide which cache getUserSetting reads: P for userProfile, R for userRights, W for
     * userWebiRights. The table is never cleared, so tags from an earlier init stay in place; a
     * later init only overwrites the tag of a key it stores again.
     */
    private Hashtable objUsedKeys = new Hashtable(); // keep track of how key(P,R,W) is used

    // remember user right IDs
    public Hashtable rightsMapping;

    // format: x&y where <x> = granular right ID and <y> = 0, 1 or 2 (0 =
    // obj rights, 1 = WebI rights, 2 = corporate rights)
    public static String SEC_ID_WebI_UseListOfVals = "7&0";

    /**
     * As with every constant here, the part before the ampersand is the numeric right ID handed to
     * the security check, and the part after it selects the rights type that getIntKeys filters
     * on.
     */
    public static String SEC_ID_WebI_RefreshListOfVals = "6&0";

    public static String SEC_ID_WebI_RunAndRefreshDoc = "3&0";

    public static String SEC_ID_WebI_EditQuery = "5&0";

    public static String SEC_ID_WebI_ViewSQL = "8&0";

    public static String SEC_ID_WebI_ExportReportData = "60&0";

    public static String SEC_ID_WebI_WorkInDrillMode = "13&1";

    public static String SEC_ID_WebI_ExtendScopeOfAnalysis = "12&1";

    public static String SEC_ID_WebI_UseInteractiveViewing = "9&1";

    public static String SEC_ID_WebI_UseFormatting = "20&1";

    public static String SEC_ID_WebI_UseUseReporting = "21&1";

    public static String SEC_ID_WebI_UseFormula = "22&1";

    public static String SEC_ID_WebI_UseWebiHTMLReportPanel = "32&1";

    public static String SEC_ID_WebI_UseContextMenu = "23&1";

    public static String SEC_ID_WebI_ShowDocSummary = "34&1";

    public static String SEC_ID_WebI_ShowFilterMap = "25&1";

    public static String SEC_ID_WebI_ShowResultObj = "26&1";

    public static String SEC_ID_WebI_Merge_Dimension = "31&1";

    /**
     * Same key "32&1" as SEC_ID_WebI_UseWebiHTMLReportPanel, so both constants address a single
     * rightsMapping entry.
     */
    public static String SEC_ID_WebI_UseHTMLReportPanel = "32&1";

    public static String SEC_ID_WebI_UseQueryHTML = "10&1";

    public static String SEC_ID_WebI_UseJavaReportPanel = "11&1";

    public static String SEC_ID_WebI_AllowShowHideToolbar = "43&1";

    public static String SEC_ID_WebI_ShowRightClickMenu = "24&1";

    public static String SEC_ID_WebI_EditPreferences = "33&1";

    public static String SEC_ID_WebI_ShowDataSummary = "35&1";

    public static String SEC_ID_WebI_CreateEditReportFilter = "36&1";

    public static String SEC_ID_WebI_CreateEditSort = "37&1";

    public static String SEC_ID_WebI_CreateEditBreak = "38&1";

    public static String SEC_ID_WebI_CreateEditCalculation = "39&1";

    public static String SEC_ID_WebI_CreateEditAlerter = "40&1";

    public static String SEC_ID_WebI_CreateEditRank = "41&1";

    public static String SEC_ID_WebI_InsertDuplicate = "42&1";

    /**
     * Differs from SEC_ID_WebI_RefreshListOfVals ("6&0") only in its type suffix, so the two
     * coexist as separate keys and are evaluated in separate passes (type 2 and type 0).
     */
    public static String SEC_ID_EditRight = "6&2";

    public static String SEC_ID_CopyRight = "61&2";

    /**
     * Built once at class load from the key-to-regex table below, and shared by every instance for
     * checks in setUserProfile.
     */
    private static ParamChecker params = new ParamChecker(getProfileSettingsMap());

    /**
     * constructor.
     */
    public UserSettings()
    {
        // Starts non-null so the W branch of getUserSetting can read it even when init never
        // reaches the WebI pass.
        userWebiRights = new Hashtable();
        // Each entry is a right that init evaluates; getIntKeys scans these keys by type suffix,
        // and getSecurityInfo maps each result back to the name stored here.
        rightsMapping = new Hashtable();
        rightsMapping.put(SEC_ID_WebI_RunAndRefreshDoc, "REFRESH_DOCUMENT");
        rightsMapping.put(SEC_ID_WebI_EditQuery, "EDIT_QUERY");
        rightsMapping.put(SEC_ID_WebI_ViewSQL, "VIEW_QUERY_SQL_ANALYSIS");
        rightsMapping.put(SEC_ID_WebI_UseListOfVals, "USE_LOV");
        rightsMapping.put(SEC_ID_WebI_RefreshListOfVals, "REFRESH_LISTS_OF_VALUES");
        rightsMapping.put(SEC_ID_EditRight, "EDIT_DOCUMENT");
        rightsMapping.put(SEC_ID_CopyRight, "SAVE_AS_DOCUMENT");
        rightsMapping.put(SEC_ID_WebI_ExportReportData, "DOWNLOAD");

        rightsMapping.put(SEC_ID_WebI_UseInteractiveViewing, "USE_INTERACTIVE_VIEWING");
        rightsMapping.put(SEC_ID_WebI_WorkInDrillMode, "WORK_IN_DRILLMODE");
        rightsMapping.put(SEC_ID_WebI_ExtendScopeOfAnalysis, "EXTEND_SCOPE_OF_ANALYSIS");
        rightsMapping.put(SEC_ID_WebI_UseFormula, "USE_FORMULA_CREATE_VARIABLE");

        rightsMapping.put(SEC_ID_WebI_UseWebiHTMLReportPanel, "USE_WIHTML_REPORTPANEL");
        rightsMapping.put(SEC_ID_WebI_UseFormatting, "USE_FORMATTING_TOOLBAR_MENUS");
        rightsMapping.put(SEC_ID_WebI_UseUseReporting, "USER_REPORTING_TOOLBAR_MENUS");
        rightsMapping.put(SEC_ID_WebI_UseContextMenu, "USE_CONTEXTUAL_MENUS");
        rightsMapping.put(SEC_ID_WebI_ShowDocSummary, "SHOW_DOCUMENT_SUMMARY");
        rightsMapping.put(SEC_ID_WebI_ShowFilterMap, "DISPLAY_APPLIED_FILTERS");
        rightsMapping.put(SEC_ID_WebI_ShowResultObj, "DISPLAY_AVAILABLE_OBJECTS");
        rightsMapping.put(SEC_ID_WebI_UseQueryHTML, "USE_QUERY_HTML");
        // This put uses the same key "32&1" as the USE_WIHTML_REPORTPANEL put above and replaces
        // it, so the evaluated right is stored under USE_HTML_REPORT_PANEL only.
        rightsMapping.put(SEC_ID_WebI_UseHTMLReportPanel, "USE_HTML_REPORT_PANEL");
        rightsMapping.put(SEC_ID_WebI_UseJavaReportPanel, "USE_JAVA_REPORT_PANEL");
        rightsMapping.put(SEC_ID_WebI_AllowShowHideToolbar, "ALLOW_SHOWHIDE_TOOLBAR");
        rightsMapping.put(SEC_ID_WebI_Merge_Dimension, "CREATE_MERGE_DIMENSION");
        rightsMapping.put(SEC_ID_WebI_ShowRightClickMenu, "SHOW_RIGHT_CLICK_MENU");
        rightsMapping.put(SEC_ID_WebI_EditPreferences, "EDIT_PREFERENCES");
        rightsMapping.put(SEC_ID_WebI_ShowDataSummary, "SHOW_DATA_SUMMARY");
        rightsMapping.put(SEC_ID_WebI_CreateEditReportFilter, "CREATE_EDIT_REPORT_FILTER");
        rightsMapping.put(SEC_ID_WebI_CreateEditSort, "CREATE_EDIT_SORT");
        rightsMapping.put(SEC_ID_WebI_CreateEditBreak, "CREATE_EDIT_BREAK");
        rightsMapping.put(SEC_ID_WebI_CreateEditCalculation, "CREATE_EDIT_CALCULATION");
        rightsMapping.put(SEC_ID_WebI_CreateEditAlerter, "CREATE_EDIT_ALERTER");
        rightsMapping.put(SEC_ID_WebI_CreateEditRank, "CREATE_EDIT_RANK");
        rightsMapping.put(SEC_ID_WebI_InsertDuplicate, "INSERT_DUPLICATE");
    }

    /**
     * initialize. Note: Exceptions thrown by this method should be output by
     * calling code.
     * 
     * @param session
     *            the enterprise session of the current user.
     * @param docID
     *            this is the document ID that will be displayed in Cadenza.
     * @throws Exception
     *             who knows what can go wrong.
     */
    @SuppressWarnings("deprecation")
    public void init(IEnterpriseSession session, String docID) throws Exception
    {
        try
        {
            // get current user
            entSession = session;
            // Remembered so initDoc can skip a reload when asked for the same document again.
            rightsDocID = docID;
            userInfo = session.getUserInfo();

            // get current user object
            int iUserId;
            iUserId = userInfo.getUserID();
            IInfoStore iStore = (IInfoStore) session.getService("InfoStore");
            IInfoObjects ios;
            // The user ID is an int from the session, so the query text is always numeric; only
            // the first returned object is used.
            ios = iStore.query("SELECT SI_DATA FROM CI_SYSTEMOBJECTS WHERE SI_ID=" + iUserId);
            if (ios.size() > 0)
            {
                userObject = (IUser) ios.get(0);
            }
            else
            {
                // No matching system object for the session's user ID aborts init, leaving the
                // profile and rights caches as they were before the call.
                throw new IllegalArgumentException();
            }

            // check for user profile
            // => get user profile properties
            userProfile = new Hashtable();

            // Each row is a profile key and the value used when the user has no non-empty setting
            // for it; all eight rows are tagged P and so always resolve through userProfile.
            final String[][] profileProperties =
            {
            // global settings
            { "DOCUMENT_WIViewTechno", "H" },
            { "DOCUMENT_DIViewTechno", "H" },
            { "DOCUMENT_WIStartNewDrill", "existing" },
                    { "DOCUMENT_WIPromptDrillOutScope", "N" },
                    { "DOCUMENT_WISyncDrillBlocks", "N" },
                    { "DOCUMENT_WIDrillBar", "Y" },
                    { "DOCUMENT_WISaveAsXLSOptimized", "N" },
                    { "DOCUMENT_WICreateTechno", "J" } };
            for (int i = 0; i < profileProperties.length; i++)
            {
                String propertyValue = null;
                // A missing property throws PropertyNotFound, which is dropped so propertyValue
                // stays null and the row's fallback is used.
                try
                {
                    propertyValue = userObject.getProfileString(profileProperties[i][0]);
                }
                catch (SDKException.PropertyNotFound xNF)
                {
                }

                // Null and empty both count as unset; for example, an empty DOCUMENT_WIDrillBar is
                // cached as "Y".
                if ((propertyValue != null) && (propertyValue.length() > 0))
                    userProfile.put(profileProperties[i][0], propertyValue);
                else
                    userProfile.put(profileProperties[i][0], profileProperties[i][1]);

                // Tagged P whether the value came from the user or from the fallback.
                objUsedKeys.put(profileProperties[i][0], "P");
            }

            // Stays "Webi" when no document is found, so the WebI rights pass still runs for
            // non-numeric, empty or unknown document IDs.
            String objKind = "Webi";

            // get rights and document kind

            userRights = new Hashtable();
            // only numeric IDs are put into the query
            if ((docID != null) && (!docID.equals("")) && docID.matches("\\d+"))
            {
                // get document security info
                IInfoObjects docObjects;
                // Only reached for an all-digit ID (checked just above), so the ID goes into the
                // query as a number; otherwise userRights stays empty and every R lookup falls
                // back to its default.
                docObjects = iStore.query("Select SI_ID, SI_KIND from CI_INFOOBJECTS WHERE SI_ID=" + docID);
                if (docObjects.size() > 0)
                {
                    IInfoObject doc;
                    doc = docObjects.get(0);
                    // A kind other than "webi" (compared ignoring case) skips the WebI pass below,
                    // and userWebiRights then keeps whatever an earlier init or the constructor
                    // left in it.
                    objKind = doc.getKind();

                    ISecurityInfo docSecInfo;
                    docSecInfo = doc.getSecurityInfo();

                    // get object level rights (0)
                    getSecurityInfo(docSecInfo, 0, doc.getKind());

                    // get corporate rights (2)
                    getSecurityInfo(docSecInfo, 2, null);

                    // Tags every right name stored by the type 0 and type 2 passes, so
                    // getUserSetting reads them from userRights.
                    Enumeration keys = userRights.keys();
                    while (keys.hasMoreElements())
                    {
                        objUsedKeys.put((String) keys.nextElement(), "R");
                    }
                }
            }

            // get security info for webi # only for WebI
            if (objKind.toLowerCase().equals("webi"))
            {
                // Cleared only on this path, so results from a previous WebI document are dropped
                // before the new pass.
                userWebiRights = new Hashtable();
                IInfoObjects wiSecApp;
                // Picks the application object with parent ID 99 and the given program ID, whose
                // security info supplies the type 1 rights.
                wiSecApp = iStore.query("SELECT SI_ID, SI_KIND FROM CI_APPOBJECTS " + "WHERE SI_PARENTID = 99 "
                        + "AND SI_PROGID = 'CrystalEnterprise.WebIntelligence'");

                // With no such object, userWebiRights stays empty and the W lookups fall back to
                // their defaults.
                if (wiSecApp.size() > 0)
                {
                    IInfoObject wiSecObj;
                    wiSecObj = wiSecApp.get(0);

                    // get WebI-specific rights (1)
                    getSecurityInfo(wiSecObj.getSecurityInfo(), 1, wiSecObj.getKind());

                    // Tags only the names actually stored, so type 1 rights that were never
                    // evaluated still resolve to the caller's default.
                    Enumeration keys = userWebiRights.keys();
                    while (keys.hasMoreElements())
                    {
                        objUsedKeys.put((String) keys.nextElement(), "W");
                    }
                }
            }
        }
        catch (Exception xEx)
        {
            // Rethrown unchanged, so callers see the original exception type and message.
            throw xEx;
        }
    }

    /**
     * get security info.
     * 
     * @param rightsType
     *            0 - obj rights, 1 - WebI rights, 2 - corporate rights.
     * @throws Exception
     *             for sanity.
     */
    private void getSecurityInfo(ISecurityInfo secInfo, int rightsType, String docKind) throws Exception
    {
        // Evaluates every rightsMapping entry of one rights type in a single batch call and stores
        // "full" or "none" per right name. Types 0 and 2 go to userRights and type 1 goes to
        // userWebiRights.
        try
        {
            // get relevant keys
            int[] objectKeys;
            // Null means no mapping key carries this type suffix, in which case nothing is checked
            // or stored.
            objectKeys = getIntKeys(rightsType);
            if (objectKeys != null)
            {
                boolean[] secResults;
                String[] objKinds;

                int keyCount = objectKeys.length;

                // set document kind (if doc)
                objKinds = new String[keyCount];
                // Every entry gets the same kind, since the custom-rights check takes one kind per
                // right ID and the IDs of one pass all apply to one object.
                if (docKind != null)
                {
                    for (int i = 0; i < keyCount; i++)
                        objKinds[i] = docKind;
                }

                // evaluate
                if (docKind == null)
                    secResults = secInfo.checkRights(objectKeys);
                else
                    secResults = secInfo.checkCustomRights(objectKeys, objKinds, false);

                // remember rights
                String rightKey;
                String right;
                String rightValue;
                // secResults is indexed like objectKeys, so the i-th boolean belongs to the i-th
                // ID whatever order getIntKeys produced.
                for (int i = 0; i < keyCount; i++)
                {
                    // Rebuilds the original mapping key from the parsed ID. For example, ID 60 of
                    // type 0 gives "60&0", which maps to DOWNLOAD.
                    rightKey = Integer.toString(objectKeys[i]) + "&" + Integer.toString(rightsType);
                    right = (String) rightsMapping.get(rightKey);
                    // true becomes "full" and false becomes "none"; these are the only two values
                    // that either rights table holds.
                    rightValue = secResults[i] ? "full" : "none";

                    // webi-specific or general document rights
                    if (rightsType == 1)
                        userWebiRights.put(right, rightValue);
                    else
                        userRights.put(right, rightValue);
                }
            }
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * get relevant keys from mapping.
     * 
     * @return null if there are none.
     */
    private int[] getIntKeys(int rightsType)
    {
        // Collects the numeric IDs of every rightsMapping key ending in the given type. For
        // example, type 2 matches "6&2" and "61&2", builds "6;61" (or "61;6", since Hashtable
        // enumeration order is unspecified) and returns {6, 61}.
        int[] objectKeys = null;

        String keyIDs = null;
        // Types are single digits, so the filter "&0" only matches keys of type 0. In "60&0" it is
        // found at position 2, which leaves "60" as the ID.
        String keyFilter = "&" + Integer.toString(rightsType);
        int filterPos;
        String keyValue;
        String keyID;
        int keyCount;

        // get relevant keys
        Enumeration keys = rightsMapping.keys();
        while (keys.hasMoreElements())
        {
            keyValue = (String) keys.nextElement();
            filterPos = keyValue.indexOf(keyFilter);
            if (filterPos >= 0)
            {
                keyID = keyValue.substring(0, filterPos);
                // keyIDs stays null until the first match, which is how an unmatched type ends up
                // returning null rather than an empty array.
                if (keyIDs == null)
                    keyIDs = "";
                // The first ID is added bare and later ones get a ";" separator, so the string
                // never starts with one.
                keyIDs += (keyIDs.equals("") ? keyID : ";" + keyID);
            }
        }

        if (keyIDs != null)
        {
            // store in array
            String[] list = ViewerTools.split(keyIDs, ";");

            keyCount = list.length;
            objectKeys = new int[keyCount];
            // Each part is a digit string taken from a constant key, so parseInt receives
            // well-formed input here.
            for (int i = 0; i < keyCount; i++)
                objectKeys[i] = Integer.parseInt(list[i]);
        }
        return objectKeys;
    }

    /**
     * set a user profile.
     * 
     * @param key
     *            user setting key
     * @param value
     *            user setting value
     * @throws Exception
     *             sanity.
     */
    public void setUserProfile(String key, String value) throws Exception
    {
        try
        {
            // The value is checked against the shared ParamChecker before anything is written.
            params.verify(key, value);
            // Only the live user info is written, not userProfile, so getUserSetting and
            // getUserPreference keep returning the value cached by init. An SDKServerException
            // from this write is caught and dropped, so the caller sees no error.
            userInfo.setProfileString(key, value);
        }
        catch (SDKServerException xSrv)
        {
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * get a user profile.
     * 
     * @param key
     *            user setting key
     * @param defaultValue
     *            default value
     * @throws Exception
     *             sanity.
     */
    public String getUserProfile(String key, String defaultValue) throws Exception
    {
        try
        {
            String value = null;

            // get global profile
            value = userInfo.getProfileString(key);

            // Reads the live user info rather than the init snapshot. A null or empty value gives
            // defaultValue; for example, an unset CDZ_VIEW_leftPaneW with default "200" yields
            // "200".
            if ((value == null) || (value.equals("")))
                value = defaultValue;
            return value;
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * get a user setting.
     * 
     * @return - default: ""
     */
    public String getUserSetting(String key, String defaultValue) throws Exception
    {
        try
        {
            // A null key returns "" whatever default is given.
            String value = "";

            if (key != null)
            {
                // Keys without a tag (never cached by init) return defaultValue. For example,
                // getUserSetting("EDIT_QUERY", "full") after an init with a non-numeric document
                // ID yields "full".
                value = defaultValue;
                // get the type of key
                String keyType = (String) objUsedKeys.get(key);

                // An unrecognised tag leaves value at defaultValue.
                if (keyType != null)
                {
                    // get value based on keyType
                    if (keyType.equals("P"))
                        value = (String) userProfile.get(key);
                    else if (keyType.equals("R"))
                        value = (String) userRights.get(key);
                    else if (keyType.equals("W") && (userWebiRights != null))
                        value = (String) userWebiRights.get(key);

                    // override if it has not been set
                    if (value == null)
                    {
                        // A tagged key with no entry in its table also falls back to defaultValue.
                        value = defaultValue;
                    }
                }

                // A null defaultValue that reaches this point becomes "", so the result is never
                // null.
                if (value == null)
                    value = "";
            }
            return value;
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * get a user setting.
     * 
     * @return - default: ""
     */
    public String getUserSetting(String key) throws Exception
    {
        try
        {
            // Same as the two-argument form with "" as default, so untagged or missing keys give
            // "".
            return getUserSetting(key, "");
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * return a user profile.
     */
    public String getUserProfile(String key) throws Exception
    {
        try
        {
            // Same as the two-argument form with "" as default.
            return getUserProfile(key, "");
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * return a user preference of the profile, or null if it is not set.
     */
    public String getUserPreference(String key)
    {
        // Reads the init snapshot, so it needs init to have run (userProfile is null before that).
        // It returns null for any key outside the eight profile rows.
        return (String) userProfile.get(key);
    }

    /**
     * load the rights of the given document, when they are not those already loaded.
     */
    public void initDoc(IDocumentInstance doc, String docID) throws Exception
    {
        // A null ID, or one equal to the loaded ID, leaves the caches untouched. Any other ID
        // reruns the whole init, including the user and profile queries, with the session stored
        // by the earlier init.
        if (docID != null && !docID.equals(rightsDocID))
            init(entSession, docID);
    }

    /**
     * return a right of the user for a document ("full" or "none").
     */
    public String getUserDocRight(String key, String docID) throws Exception
    {
        // Makes sure rights are loaded for docID before looking up the right; with a null docID
        // the rights of the last loaded document are used.
        initDoc(null, docID);
        return getUserRight(key);
    }

    /**
     * return a right of the user ("full" or "none"); a right that is not evaluated is "full".
     */
    public String getUserRight(String key) throws Exception
    {
        // Untagged or missing rights count as "full", so a right that was never evaluated is
        // treated as granted.
        return getUserSetting(key, "full");
    }

    /**
     * return a Web Intelligence property of the user's profile.
     */
    public String getWebiProperty(String key) throws Exception
    {
        // Reads the live profile with "" as default, like getUserProfile(key).
        return getUserProfile(key, "");
    }

    /**
     * return the admin customization settings of the profile, or null if there are none.
     */
    public JSONObject getJSONCustomization() throws Exception
    {
        // An unset or empty customization yields null; any other value is parsed as a JSON object.
        String customization = getUserProfile("DOCUMENT_WICustomization", "");
        return customization.equals("") ? null : new JSONObject(customization);
    }

    /**
     * Builds one text block of _name=value; lines for the viewer. Layout settings come from the
     * live profile (getUserProfile), the DOCUMENT_ keys come from the init snapshot
     * (getUserSetting), and rights default to "full" when they are untagged. Numeric and boolean
     * values are written bare and text values in double quotes.
     */
    public String printLayoutProfile() throws Exception
    {
        try
        {
            StringBuffer sb = new StringBuffer(8192);
            String showLeftPane = getUserProfile("CDZ_VIEW_leftPane", "1");
            String leftPaneWidth = getUserProfile("CDZ_VIEW_leftPaneW", "200");
            String leftPaneSel = getUserProfile("CDZ_VIEW_leftPaneSel", "docinfo");
            String showStandard = getUserProfile("CDZ_VIEW_standardPal", "0");
            String showFormats = getUserProfile("CDZ_VIEW_formatPal", "1");
            String showReporting = getUserProfile("CDZ_VIEW_reportPal", "0");
            String showFormula = getUserProfile("CDZ_VIEW_formulaPal", "0");

            String showStatus = getUserProfile("CDZ_VIEW_showStatus", "1");
            String unitIsInch = getUserProfile("CADENZA_MeasurementUnit", "true");
            String snapToGrid = getUserProfile("CADENZA_ResultSnapToGrid", "true");
            String showGrid = getUserProfile("CADENZA_ResultShowGrid", "true");
            String gridSpacing = getUserProfile("CADENZA_ResultGridSpacing", "0");
            String showDesc = getUserProfile("CDZ_VIEW_showDesc", "true");
            String dispMenuHeaders = getUserProfile("CDZ_VIEW_dispMenuHeaders", "true");
            String ctxMenu = getUserProfile("CDZ_VIEW_ctxMenu", "rclick");
            String appFmt = getUserProfile("CDZ_VIEW_appFmt", "true");
            String addTableHeader = getUserProfile("CDZ_VIEW_addTableHeader", "true");
            String sortPriority = getUserProfile("CDZ_VIEW_sortPriority", "lowest");
            // drilling stuff
            String drillCustomFmt = getUserProfile("CDZ_VIEW_drillCustomFmt", "false");
            String drillUnderlined = getUserProfile("CDZ_VIEW_drillUnderlined", "false");
            String drillBgColor = getUserProfile("CDZ_VIEW_drillBgColor", "");
            String drillFgColor = getUserProfile("CDZ_VIEW_drillFgColor", "");

            // Query Panel
            String defaultQueryFilter = getUserProfile("CDZ_VIEW_defaultQueryFilter", "promptLOV");

            // These keys are tagged P by init, so the snapshot value is returned and the defaults
            // given here apply only when init has not tagged them.
            String saveAsXLSOptimized = getUserSetting("DOCUMENT_WISaveAsXLSOptimized", "N");
            String defaultWebEditor = getUserSetting("DOCUMENT_WICreateTechno", "H");
            String promptDrillOutScope = getUserSetting("DOCUMENT_WIPromptDrillOutScope", "N");
            String startNewDrill = getUserSetting("DOCUMENT_WIStartNewDrill", "");

            // Query Panel
            String unvPaneWidth = getUserProfile("CDZ_QP_universePaneW", "250");
            String queryPaneHeight = getUserProfile("CDZ_QP_queryPaneH", "150");
            String unvDisplayMode = getUserProfile("CDZ_QP_universeSel", "disObj");

            // User settings from rights
            String usrEditQuery = getUserSetting("EDIT_QUERY", "full");
            String usrViewSQL = getUserSetting("VIEW_QUERY_SQL_ANALYSIS", "full");
            String usrUseLOV = getUserSetting("USE_LOV", "full");
            String usrRefreshLOV = getUserSetting("REFRESH_LISTS_OF_VALUES", "full");
            String usrRefreshDoc = getUserSetting("REFRESH_DOCUMENT", "full");
            // No rightsMapping entry produces this name, so it is never tagged and always yields
            // "full".
            String usrPublishDoc = getUserSetting("PUBLISH_DOCUMENT ", "full");
            String usrSaveDoc = getUserSetting("EDIT_DOCUMENT", "full");
            String usrSaveAsDoc = getUserSetting("SAVE_AS_DOCUMENT", "full");
            String usrEditDoc = getUserSetting("EDIT_DOCUMENT", "full");
            // Excel, PDF and generic download all read the single DOWNLOAD right, so the three
            // output values always agree.
            String usrDownloadExcel = getUserSetting("DOWNLOAD", "full");
            String usrDownloadPDF = getUserSetting("DOWNLOAD", "full");
            String usrDownload = getUserSetting("DOWNLOAD", "full");

            String usrWorkInDrillMode = getUserSetting("WORK_IN_DRILLMODE", "full");
            String usrExtendScopeOfAnalysis = getUserSetting("EXTEND_SCOPE_OF_ANALYSIS", "full");
            // Not produced by rightsMapping, so it always yields "full".
            String usrDrillOutsideOfCube = getUserSetting("DRILL_OUTSIDE_OF_CUBE", "full");
            String usrUseFormula = getUserSetting("USE_FORMULA_CREATE_VARIABLE", "full");
            // The shared key "32&1" stores its result under USE_HTML_REPORT_PANEL, so this name is
            // never tagged and yields "full".
            String usrUseWiHtmlReportPanel = getUserSetting("USE_WIHTML_REPORTPANEL", "full");
            String usrUseFormatting = getUserSetting("USE_FORMATTING_TOOLBAR_MENUS", "full");
            String usrUseReporting = getUserSetting("USER_REPORTING_TOOLBAR_MENUS", "full");
            String usrUseContextMenu = getUserSetting("USE_CONTEXTUAL_MENUS", "full");
            String usrShowDocSummary = getUserSetting("SHOW_DOCUMENT_SUMMARY", "full");
            String usrShowFilterMap = getUserSetting("DISPLAY_APPLIED_FILTERS", "full");
            String usrShowResultObj = getUserSetting("DISPLAY_AVAILABLE_OBJECTS", "full");
            String usrCreateMergeDimension = getUserSetting("CREATE_MERGE_DIMENSION", "full");
            String usrUseQueryHTML = getUserSetting("USE_QUERY_HTML", "full");
            String usrUseHTMLReportPanel = getUserSetting("USE_HTML_REPORT_PANEL", "full");
            String usrUseJavaReportPanel = getUserSetting("USE_JAVA_REPORT_PANEL", "full");
            String usrAllowShowHideToolbar = getUserSetting("ALLOW_SHOWHIDE_TOOLBAR", "full");
            String usrShowRightClickMenu = getUserSetting("SHOW_RIGHT_CLICK_MENU", "full");
            String usrEditPreferences = getUserSetting("EDIT_PREFERENCES", "full");
            String usrShowDataSummary = getUserSetting("SHOW_DATA_SUMMARY", "full");
            String usrCreateEditReportFilter = getUserSetting("CREATE_EDIT_REPORT_FILTER", "full");
            String usrCreateEditSort = getUserSetting("CREATE_EDIT_SORT", "full");
            String usrCreateEditBreak = getUserSetting("CREATE_EDIT_BREAK", "full");
            String usrCreateEditCalculation = getUserSetting("CREATE_EDIT_CALCULATION", "full");
            String usrCreateEditAlerter = getUserSetting("CREATE_EDIT_ALERTER", "full");
            String usrCreateEditRank = getUserSetting("CREATE_EDIT_RANK", "full");
            String usrInsertDuplicate = getUserSetting("INSERT_DUPLICATE", "full");

            // Unquoted values such as widths and flags are emitted as they were read, with no
            // check that they are numeric.
            sb.append("_showLeftPane=" + showLeftPane + ";\n");
            sb.append("_leftPaneWidth=" + leftPaneWidth + ";\n");
            sb.append("_leftPaneSel=\"" + leftPaneSel + "\"" + ";\n");
            sb.append("_showStandard=" + showStandard + ";\n");
            sb.append("_showFormats=" + showFormats + ";\n");
            sb.append("_showReporting=" + showReporting + ";\n");
            sb.append("_showFormula=" + showFormula + ";\n");

            sb.append("_showStatus=" + showStatus + ";\n");
            // Written as a boolean: any value other than "centimeter" gives true. The default
            // "true" yields _unitIsInch=true, and "centimeter" yields false.
            sb.append("_unitIsInch=" + !(unitIsInch.equals("centimeter")) + ";\n");
            sb.append("_snapToGrid=" + snapToGrid + ";\n");
            sb.append("_showGrid=" + showGrid + ";\n");
            sb.append("_gridSpacing=\"" + gridSpacing + "\";\n");
            sb.append("_showDesc=" + showDesc + ";\n");
            sb.append("_dispMenuHeaders=" + dispMenuHeaders + ";\n");
            sb.append("_ctxMenu=\"" + ctxMenu + "\";\n");
            sb.append("_appFmt=" + appFmt + ";\n");
            sb.append("_addTableHeader=" + addTableHeader + ";\n");
            sb.append("_sortPriority=\"" + sortPriority + "\";\n");
            sb.append("_defaultQueryFilter=\"" + defaultQueryFilter + "\";\n");

            // drilling stuff
            sb.append("_drillCustomFmt=" + drillCustomFmt + ";\n");
            sb.append("_drillUnderlined=" + drillUnderlined + ";\n");
            sb.append("_drillBgColor=\"" + drillBgColor + "\";\n");
            sb.append("_drillFgColor=\"" + drillFgColor + "\";\n");

            // default editor
            sb.append("_defaultWebEditor=\"" + defaultWebEditor + "\";\n");
            sb.append("_promptDrillOutScope=\"" + promptDrillOutScope + "\";\n");
            sb.append("_startNewDrill=\"" + startNewDrill + "\";\n");

            sb.append("_unvPaneWidth=" + unvPaneWidth + ";\n");
            sb.append("_queryPaneHeight=" + queryPaneHeight + ";\n");
            sb.append("_unvDisplayMode=\"" + unvDisplayMode + "\";\n");
            sb.append("_saveAsXLSOptimized=\"" + saveAsXLSOptimized + "\";\n");

            // user settings
            sb.append("_usrWorkInDrillMode=\"" + usrWorkInDrillMode + "\";\n");
            // Every right line is quoted, holding "full" or "none" from the rights tables, or the
            // default "full".
            sb.append("_usrEditQuery=\"" + usrEditQuery + "\";\n");
            sb.append("_usrViewSQL=\"" + usrViewSQL + "\";\n");
            sb.append("_usrUseLOV=\"" + usrUseLOV + "\";\n");
            sb.append("_usrRefreshLOV=\"" + usrRefreshLOV + "\";\n");
            sb.append("_usrUseFormula=\"" + usrUseFormula + "\";\n");
            sb.append("_usrExtendScope=\"" + usrExtendScopeOfAnalysis + "\";\n");
            sb.append("_usrDrillOutScope=\"" + usrDrillOutsideOfCube + "\";\n");
            sb.append("_usrRefreshDoc=\"" + usrRefreshDoc + "\";\n");
            sb.append("_usrSaveDoc=\"" + usrSaveDoc + "\";\n");
            sb.append("_usrSaveAsDoc=\"" + usrSaveAsDoc + "\";\n");
            sb.append("_usrPublishDoc=\"" + usrPublishDoc + "\";\n");
            sb.append("_usrDownloadExcel=\"" + usrDownloadExcel + "\";\n");
            sb.append("_usrDownloadPDF=\"" + usrDownloadPDF + "\";\n");
            sb.append("_usrDownload=\"" + usrDownload + "\";\n");
            sb.append("_usrEditDoc=\"" + usrEditDoc + "\";\n");
            sb.append("_usrUseFormatting = \"" + usrUseFormatting + "\";\n");
            sb.append("_usrUseReporting = \"" + usrUseReporting + "\";\n");
            sb.append("_usrUseContextMenu = \"" + usrUseContextMenu + "\";\n");
            sb.append("_usrShowDocInfo = \"" + usrShowDocSummary + "\";\n");
            sb.append("_usrShowFilterMap = \"" + usrShowFilterMap + "\";\n");
            sb.append("_usrShowResultObj = \"" + usrShowResultObj + "\";\n");
            sb.append("_usrCreateMergeDimension = \"" + usrCreateMergeDimension + "\";\n");
            sb.append("_usrUseQueryHTML = \"" + usrUseQueryHTML + "\";\n");
            sb.append("_usrUseHTMLReportPanel = \"" + usrUseHTMLReportPanel + "\";\n");
            sb.append("_usrUseJavaReportPanel = \"" + usrUseJavaReportPanel + "\";\n");

            sb.append("_usrAllowShowHideToolbar = \"" + usrAllowShowHideToolbar + "\";\n");
            sb.append("_usrShowRightClickMenu = \"" + usrShowRightClickMenu + "\";\n");
            sb.append("_usrEditPreferences = \"" + usrEditPreferences + "\";\n");
            sb.append("_usrShowDataSummary = \"" + usrShowDataSummary + "\";\n");
            sb.append("_usrCreateEditReportFilter = \"" + usrCreateEditReportFilter + "\";\n");
            sb.append("_usrCreateEditSort = \"" + usrCreateEditSort + "\";\n");
            sb.append("_usrCreateEditBreak = \"" + usrCreateEditBreak + "\";\n");
            sb.append("_usrCreateEditCalculation = \"" + usrCreateEditCalculation + "\";\n");
            sb.append("_usrCreateEditAlerter = \"" + usrCreateEditAlerter + "\";\n");
            sb.append("_usrCreateEditRank = \"" + usrCreateEditRank + "\";\n");
            sb.append("_usrInsertDuplicate = \"" + usrInsertDuplicate + "\";\n");

            return sb.toString();
        }
        catch (Exception xEx)
        {
            throw xEx;
        }
    }

    /**
     * Nulls the rights table, user info, user object and mapping when the object is finalized.
     */
    @SuppressWarnings("deprecation")
    public void finalize()
    {
        userRights = null;
        userInfo = null;
        userObject = null;
        rightsMapping = null;
    }

    /**
     * Collection of keys, each key containing a regex which will match all possible
     * values which can be set for the specified key.
     * 
     * @return HashMap<String, String> which is a collection of key-regex pairs,
     *         used when setting setting user profile values.
     */
    private static HashMap getProfileSettingsMap()
    {
        // Key to regex for setUserProfile's checks. "\\d*" matches any run of digits, including
        // the empty string.
        final HashMap map = new HashMap();

        map.put("CDZ_VIEW_leftPane", "\\d*");
        map.put("CDZ_VIEW_leftPaneW", "\\d*");
        map.put("CDZ_VIEW_leftPaneSel", "[a-zA-Z]*");
        map.put("CDZ_VIEW_standardPal", "\\d*");
        map.put("CDZ_VIEW_formatPal", "\\d*");
        map.put("CDZ_VIEW_reportPal", "\\d*");
        map.put("CDZ_VIEW_formulaPal", "\\d*");

        map.put("CDZ_VIEW_showStatus", "\\d*");
        map.put("CADENZA_MeasurementUnit", "[a-zA-Z]*");
        map.put("CDZ_VIEW_snapToGrid", "true|false");
        map.put("CDZ_VIEW_showGrid", "true|false");
        // Accepts a digit run, the empty string, or the literal "NaN".
        map.put("CDZ_VIEW_gridSpacing", "\\d*|NaN");
        map.put("CDZ_VIEW_showDesc", "true|false");
        map.put("CDZ_VIEW_dispMenuHeaders", "true|false");
        map.put("CDZ_VIEW_ctxMenu", "[a-zA-Z]*");
        map.put("CDZ_VIEW_appFmt", "true|false");
        map.put("CDZ_VIEW_addTableHeader", "true|false");
        map.put("CDZ_VIEW_sortPriority", "[a-zA-Z]*");
        map.put("CDZ_VIEW_drillCustomFmt", "true|false");
        map.put("CDZ_VIEW_drillUnderlined", "true|false");
        map.put("CDZ_VIEW_drillBgColor", "[\\d,-]*");
        map.put("CDZ_VIEW_drillFgColor", "[\\d,-]*");
        map.put("CDZ_VIEW_defaultQueryFilter", "[a-zA-Z]*");

        map.put("CDZ_QP_universePaneW", "\\d*");
        map.put("CDZ_QP_queryPaneH", "\\d*");
        map.put("CDZ_QP_universeSel", "[a-zA-Z]*");

        map.put("CDZ_VIEW_CSV_DefaultValues", "true|false");
        // ".?" accepts an empty value or exactly one character of any kind.
        map.put("CDZ_VIEW_CSV_CharDelimiter", ".?");
        map.put("CDZ_VIEW_CSV_ColumnSeparator", ".?|Tab");
        // Accepts any text that contains none of the listed characters.
        map.put("CDZ_VIEW_CSV_Charset", "[^<>\"'%;()&+]*");
        // Second put of the same key with the same regex, so the map still holds a single entry
        // for it.
        map.put("CDZ_VIEW_CSV_DefaultValues", "true|false");

        return map;
    }

}
