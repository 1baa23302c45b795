/*
 * Checks what the viewer page answers when a document is opened: the JSON document info, reuse of
 * an instance through its storage token, the rights a user gets, and the error for an ID that is
 * not a document. open asserts status 200, showing the body when it fails, and parses the body as
 * JSON. The last test calls QueryHelper directly on the data providers of document 6001.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.json.JSONArray;
import com.sap.json.JSONObject;
import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.workspace.DocumentWorkspace;
import java.net.http.HttpResponse;
import java.util.List;
import org.junit.jupiter.api.Test;

class OpenDocumentTest {
    private static JSONObject open(WebApp app, String query) throws Exception {
        HttpResponse<String> response = app.get("/viewer.jsp?" + query);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void openByIdAnswersTheDocumentInfo() throws Exception {
        JSONObject info = open(new WebApp().signOn("Administrator", "Admin123"), "id=6001&iViewerID=1");
        assertEquals("6001", info.getString("strDocID"));
        assertEquals("Sales Summary", info.getString("strDocName"));
        assertTrue(info.getString("strEntry").length() > 0);
        JSONArray dps = info.getJSONArray("arrDPs");
        assertEquals("Sales Query", dps.getJSONObject(0).getString("name"));
        // The first data provider has 4 rows and is refreshable, while the second may not be
        // refreshed, matching the isDPRefreshable test below.
        assertEquals(4, dps.getJSONObject(0).getInt("rows"));
        assertTrue(dps.getJSONObject(0).getBoolean("refreshable"));
        assertFalse(dps.getJSONObject(1).getBoolean("canRefreshDP"));
        assertEquals(2, info.getJSONArray("arrReports").length());
        assertEquals("Revenue by Store", info.getJSONArray("arrReports").getJSONObject(1).getString("name"));
        assertEquals("full", info.getString("_usrEditDoc"));
        // The document's folder CUIDs come joined by |, Sales first and Root last.
        assertEquals("AFld.Sales|AFld.Root", info.getString("docFolders"));
    }

    @Test
    void openAgainFromTheStorageTokenGivesTheSameInstanceAndAStaleTokenFallsBackToTheId() throws Exception {
        WebApp app = new WebApp().signOn("Administrator", "Admin123");
        String entry = open(app, "id=6001&iViewerID=1").getString("strEntry");
        // Sending the token back must return the same token, so the open instance is reused
        // instead of opened again.
        assertEquals(entry, open(app, "id=6001&iViewerID=1&sEntry=" + entry).getString("strEntry"));
        // i999,1 matches no instance, so the page opens by id, 6002 here, and issues a new token.
        JSONObject fallback = open(app, "id=6002&iViewerID=1&sEntry=i999,1");
        assertEquals("6002", fallback.getString("strDocID"));
        assertNotEquals(entry, fallback.getString("strEntry"));
    }

    @Test
    void userWithoutEditRightsGetsThemNotFull() throws Exception {
        JSONObject info = open(new WebApp().signOn("Viewer", "Viewer123"), "id=6001&iViewerID=0");
        assertEquals("none", info.getString("_usrEditDoc"));
        assertEquals("none", info.getString("_usrEditQuery"));
        // Viewer may refresh the document but edit neither the document nor its query.
        assertEquals("full", info.getString("_usrRefreshDoc"));
    }

    @Test
    void aDeniedContextualMenusRightIsNoneAndTheRightClickMenuRightIsItsOwn() throws Exception {
        WebApp app = new WebApp().signOn("Viewer", "Viewer123");
        open(app, "id=6001&iViewerID=0");
        UserSettings us = (UserSettings) app.session().getAttribute(ViewerTools.getSessionVariableKey("UserSettings"));
        // Contextual menus are denied for Viewer, while the right-click menu right is read on its
        // own and stays full.
        assertEquals("none", us.getUserRight("USE_CONTEXTUAL_MENUS"));
        assertEquals("full", us.getUserRight("SHOW_RIGHT_CLICK_MENU"));
    }

    @Test
    void anIdThatIsNotADocumentRaisesAnErrorAndStoresNothing() throws Exception {
        WebApp app = new WebApp().signOn("Administrator", "Admin123");
        HttpResponse<String> response = app.get("/viewer.jsp?id=5001&iViewerID=2");
        assertEquals(500, response.statusCode());
        // A missing document answers 500 with its ID in the message.
        assertTrue(response.body().contains("5001 cannot be found"));
        InstanceManager im = (InstanceManager) app.session().getAttribute(ViewerTools.SessionInstanceManager);
        // The failed open leaves viewer 2 with no storage token.
        assertNull(im.getViewerInstance(2).getStorageToken());
    }

    @Test
    void isDPRefreshableFollowsTheEditOptions() {
        List<DataProvider> dps = new DocumentWorkspace(PlatformData.document(6001)).getDataProviders();
        // A null first argument is accepted; the answer depends on the data provider alone.
        assertTrue(QueryHelper.isDPRefreshable(null, dps.get(0)));
        assertFalse(QueryHelper.isDPRefreshable(null, dps.get(1)));
    }
}
