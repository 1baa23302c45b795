/*
 * Tests the page helpers in Utils, ViewerTools, OpenDocumentHelper, RequestWrapper and
 * UserSettings, and supplies the fixtures request, session and enterpriseSession that OrphansTest
 * also uses. request builds an HttpServletRequest as a java.lang.reflect.Proxy over two maps, so
 * the helpers see exactly the parameters and attributes a test gives. session signs on through
 * WebApp to get a real HTTP session with an enterprise session in it.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.jupiter.api.Test;

class PageHelpersTest {
    /** A request with the given query string, its parameters and those of a form, its own attributes and the given session. */
    static HttpServletRequest request(String query, HttpSession session, String... form) {
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are split on & and then at the first =, so a value keeps any later =, and a pair
        // without = gets the whole pair as its value. A repeated name keeps its last value, and
        // the empty pair left by a null query with no form is skipped.
        for (String pair : (query == null ? String.join("&", form) : query + "&" + String.join("&", form)).split("&")) if (!pair.isEmpty()) params.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        Map<String, Object> attributes = new LinkedHashMap<>();
        // Only the methods listed below answer from the maps; every other request method returns
        // null, so the helpers tested here must use only these.
        return (HttpServletRequest) Proxy.newProxyInstance(PageHelpersTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> switch (m.getName()) {
            case "getQueryString" -> query;
            case "getParameter" -> params.get(a[0]);
            case "getParameterNames" -> Collections.enumeration(params.keySet());
            case "getAttribute" -> attributes.get(a[0]);
            case "setAttribute" -> attributes.put((String) a[0], a[1]);
            case "getAttributeNames" -> Collections.enumeration(attributes.keySet());
            case "getSession" -> session;
            case "getRequestURI" -> "/AnalyticalReporting/viewer.jsp";
            default -> null;
        });
    }

    static HttpSession session() throws Exception {
        return new WebApp().signOn("Administrator", "Admin123").session();
    }

    static IEnterpriseSession enterpriseSession(HttpSession session) {
        return (IEnterpriseSession) session.getAttribute(ViewerTools.getSessionVariableKey("webi", ViewerTools.SessionEnterprise));
    }

    @Test
    void viewerConfigurationIsReadFromTheClassPath() {
        Utils utils = new Utils();
        utils.loadViewerConfig();
        // VIEWER_CONTEXT and locale come from the viewer configuration on the class path, and
        // os.name must also be present.
        assertEquals("viewers/cdz", utils.objConfig.getProperty("VIEWER_CONTEXT"));
        assertEquals("en_US", utils.objConfig.getProperty("locale"));
        assertNotNull(utils.objConfig.getProperty("os.name"));
        // Charsets are kept per language, with en mapped to UTF-8.
        assertEquals("{en=UTF-8}", utils.objCharset.toString());
        // isFELanguage holds for ja and not for en.
        assertTrue(utils.isFELanguage("ja"));
        assertFalse(utils.isFELanguage("en"));
    }

    @Test
    void errorPagesShowTheMessageAtItsLevel() throws Exception {
        HttpSession session = session();
        session.setAttribute("CDZ.Skin", "skin_blue");
        Utils utils = new Utils();
        // A WARN; prefix shows the rest as a warning, with each space turned into &nbsp; and the
        // INF error code added; CDZ.Skin picks the stylesheet folder.
        String page = utils.errorManager(new Exception("WARN;Rows were cut"), true, true, true, request(null, session));
        assertTrue(page.contains("class=\"Warning_Message\">Rows&nbsp;were&nbsp;cut&nbsp;(Error:&nbsp;INF&nbsp;)</td>"), page);
        assertTrue(page.contains("href=\"style/skin_blue/Layout"), page);
        assertTrue(page.contains("history.back()") && page.contains("function refresh()") && page.contains("function disableWiatMsg()"), page);
        // Without a prefix the message is shown at error level.
        assertTrue(utils.errorManager(new Exception("No data"), false, request(null, session)).contains("class=\"Error_Message\">No&nbsp;data"));

        session.setAttribute("CDZ.Language", "en");
        BodyContentImpl out = new BodyContentImpl(null);
        out.print("lost");
        // displayErrorMsg clears what the body already held, so lost is gone, then loads the
        // language's errorManager.js and calls the dialog with the message's quotes escaped.
        utils.displayErrorMsg(new Exception("VIEWER:Bad \"id\""), "'report.jsp'", true, "'x=1'", out, session);
        assertFalse(out.getString().contains("lost"));
        assertTrue(out.getString().contains("language/en/scripts/errorManager.js"), out.getString());
        assertTrue(out.getString().contains("advDisplayViewerErrorMsgDlg(\"VIEWER:Bad \\\"id\\\" (Error: INF )\",'report.jsp', 'x=1');"), out.getString());

        // With no message of its own the page shows the timed-out text.
        assertTrue(utils.sendInvalidSession(session).contains("class=\"Error_Message\">User&nbsp;session&nbsp;has&nbsp;timed&nbsp;out.</td>"));
        // A given message goes into the error number and description value, spaces again as
        // &nbsp;.
        assertTrue(utils.sendInvalidSession("Logged off", session).contains("value=\"Error&nbsp;Number&nbsp;:&nbsp;-&nbsp;Error&nbsp;Description&nbsp;:&nbsp;Logged&nbsp;off\""));
    }

    @Test
    void storageTokensAreKeptInTheSession() throws Exception {
        HttpSession session = session();
        Properties store = new Properties();
        store.setProperty("1", "CDZ.Token.1");
        store.setProperty("2", "CDZ.Token.2");
        session.setAttribute("CDZ.TokenSessionStore", store);
        Properties docs = new Properties();
        docs.setProperty("i1,1", "Sales Summary;6001;ADoc.SalesSummary;en_US");
        session.setAttribute("CDZ.docProperties", docs);
        Utils utils = new Utils();

        // The store maps viewer IDs to session keys; after setting, viewer 2 reads its token back,
        // viewer 1 has a key with nothing under it, and viewer 3 has no key.
        utils.setSessionStorageToken("i1,2", "2", session);
        assertEquals("i1,2", utils.getCurrentStorageToken("2", session));
        assertNull(utils.getCurrentStorageToken("1", session));
        assertNull(utils.getCurrentStorageToken("3", session));
        // getOldViewerID maps a session key back to its viewer ID and answers null for an unknown
        // key.
        assertEquals("2", utils.getOldViewerID("CDZ.Token.2", session));
        assertNull(utils.getOldViewerID("CDZ.Token.3", session));
        // A property value is split at ; into four fields; an unknown token gives four empty
        // strings.
        assertArrayEquals(new String[] { "Sales Summary", "6001", "ADoc.SalesSummary", "en_US" }, utils.getDocProperties("i1,1", session));
        assertArrayEquals(new String[] { "", "", "", "" }, utils.getDocProperties("i9,1", session));
    }

    @Test
    void calendarNamesAreListedAndKeptPerDirectionAndFormat() {
        Utils utils = new Utils();
        String months = utils.getCalendarMonths("ltr", "Long", null);
        // The names come as one string, each quoted with ' and joined by ',', so splitting on ','
        // counts the 12 months.
        assertEquals(12, months.split("','").length);
        assertTrue(months.startsWith("'") && months.endsWith("'"));
        assertEquals(7, utils.getCalendarDays("ltr", "Short", null).split("','").length);
        // The same String instance comes back, so results are cached per direction and format.
        assertSame(months, utils.getCalendarMonths("ltr", "Long", null));
        // A null direction gives an empty string.
        assertEquals("", utils.getCalendarDays(null, "Long", null));
    }

    @Test
    void queryStringsAreEdited() {
        Utils utils = new Utils();
        assertEquals("a=1&b=9&c=3", utils.updateQueryParameter("a=1&b=2&c=3", "b", "9"));
        // updateQueryParameter only changes a parameter that exists; a missing one is not added.
        assertEquals("a=1&c=3", utils.updateQueryParameter("a=1&c=3", "b", "9"));
        assertEquals("b=2&c=3", utils.removeQueryParameter("a=1&b=2&c=3", "a"));
        assertEquals("a=1&b=9", ViewerTools.updateQueryParameter("a=1&b=2", "b", "9"));
        // With true the string may start with a page path before ?, which is kept.
        assertEquals("view.jsp?a=7&b=2", ViewerTools.updateQueryParameter("view.jsp?a=1&b=2", "a", "7", true));
        assertEquals("b=2&c=3", ViewerTools.removeQueryParameter("a=1&b=2&c=3", "a"));
        assertEquals("view.jsp?a=1", ViewerTools.removeQueryParameter("view.jsp?a=1&b=2", "b", true));
        // Replacing . by .. puts the searched text back into the result; the preemptive timeout
        // ends the test if replace keeps rescanning its own output.
        assertEquals("a..b..c", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> utils.replace("a.b.c", ".", "..", true)));
        assertEquals("a..b..c", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ViewerTools.replace("a.b.c", ".", "..", true)));
        // Form values are percent-encoded, with the space as %20 and = as %3D.
        assertEquals("sType=wid&lsSStore=Austin%20%3D%20TX", OpenDocumentHelper.getInputParameterString(request("sType=wid", null, "lsSStore=Austin = TX")));
    }

    @Test
    void requestQueryStringsAreReplacedAndRebuilt() throws Exception {
        Utils utils = new Utils();
        HttpServletRequest request = request("a=1&b=2", null);
        assertEquals("a=1&b=2", utils.getQueryString(request));
        request.setAttribute("a", "null");
        request.setAttribute("c", "3");
        // Request attributes take part: the attribute value null drops a, and the new attribute c
        // is appended.
        assertEquals("b=2&c=3", utils.getQueryString(request));
        // replaceQueryString answers a request whose query string and parameters both come from
        // the given string.
        request = utils.replaceQueryString("d=4&b=5", request("a=1&b=2", null));
        assertEquals("d=4&b=5", utils.getQueryString(request));
        assertEquals("5", utils.getQueryParameter("b", request));
        // It can be applied again to its own result, replacing the query once more.
        assertEquals("c=3", utils.getQueryString(utils.replaceQueryString("c=3", request)));

        RequestWrapper wrapper = new RequestWrapper();
        wrapper.onStart(request("sEntry=x&unvid=7&iViewerID=1", null));
        wrapper.removeQueryParameter("sEntry");
        wrapper.setQueryParameter("sFrom", "edit");
        // The wrapper starts from the request's query string; removed parameters vanish and set
        // ones are appended at the end.
        assertEquals("unvid=7&iViewerID=1&sFrom=edit", wrapper.getQueryString());
        // true marks the string as URL-encoded, so it is decoded first; it replaces the whole
        // query, which is why unvid is gone.
        wrapper.setQueryString("entry%3Dy%26sFrom%3Dview", true);
        assertEquals("entry=y&sFrom=view", wrapper.getQueryString());
        assertNull(wrapper.getQueryParameter("unvid"));
        assertEquals("view", wrapper.getQueryParameter("sFrom"));
        wrapper.onStart(request(null, null, "unvid=7"));
        wrapper.setQueryString("sFrom=edit", false);
        wrapper.setQueryString("iViewerID=2", false);
        // With false each call replaces the query outright, so only the last one, iViewerID=2,
        // remains and the form's unvid is not kept.
        assertEquals("iViewerID=2", wrapper.getQueryString());
    }

    @Test
    void userProfileIsKeptByTheInfoStore() throws Exception {
        UserSettings settings = new UserSettings(), later = new UserSettings();
        settings.init(enterpriseSession(session()), "6001");
        // An unset profile key answers the default given.
        assertEquals("200", settings.getUserProfile("CDZ_QP_queryPaneH", "200"));
        settings.setUserProfile("CDZ_QP_queryPaneH", "320");
        assertEquals("320", settings.getUserProfile("CDZ_QP_queryPaneH", "200"));
        later.init(enterpriseSession(session()), "6001");
        // A second UserSettings set up afterwards reads 320, so the value is stored beyond the
        // first object.
        assertEquals("320", later.getUserProfile("CDZ_QP_queryPaneH"));
        // A non-numeric value for this key throws and leaves the stored 320 unchanged.
        assertThrows(Exception.class, () -> settings.setUserProfile("CDZ_QP_queryPaneH", "tall"));
        assertEquals("320", settings.getUserProfile("CDZ_QP_queryPaneH"));
    }
}
