/*
 * Exercises PlatformActionRetriever and SharedObjectHelper against an enterprise session signed on
 * as Administrator. It covers a document's folder chain, the viewer actions for a viewer kind,
 * updating linked shared objects, and finding, copying, reading and deleting shared objects. JUnit
 * Jupiter makes a new instance for each test method by default, so every test signs on afresh in
 * the constructor.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.json.JSONObject;
import com.sap.sharedobjects.component.webi.IWebISharedObjectInfo;
import com.sap.sharedobjects.webi.IWebISharedObjectManagementService.FindComparison;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class SharedObjectsAndActionsTest {
    private final IEnterpriseSession es;
    private final SessionContext sc;

    /**
     * The SessionContext must sign on with the serialized session before a test asks it for a core
     * context.
     */
    SharedObjectsAndActionsTest() throws Exception {
        es = IEnterpriseSession.logon("Administrator", "Admin123");
        sc = new SessionContext(es.getSerializedSession());
        sc.logonWithSerializedSession();
    }

    @Test
    void documentFoldersAreTheFolderCuidsUpToTheRoot() throws Exception {
        assertEquals("AFld.Sales|AFld.Root", new PlatformActionRetriever().getDocumentFolders(es, "6001"));
        // An id that names no document gives an empty string, not an exception.
        assertEquals("", new PlatformActionRetriever().getDocumentFolders(es, "6001x"));
    }

    @Test
    void viewerActionsOfADocumentForAViewerKind() {
        JSONObject actions = new PlatformActionRetriever().getJSonModel(es, "6001", "webi");
        assertEquals("BI Inbox", actions.get("inboxActionTitle"));
        assertEquals("SEND_TO_EMAIL", actions.get("emailActionType"));
        // Actions that don't apply come back as empty strings rather than missing keys.
        assertEquals("", actions.get("ftpActionType"));
        assertEquals("/BOE/portal/history.do", actions.get("historyActionURL"));
        assertTrue(actions.getBoolean("sendEnabled"));
        assertFalse(new PlatformActionRetriever().getJSonModel(es, "6001", "other").getBoolean("sendEnabled"));
    }

    @Test
    void updateAllSOBringsTheLinkedSharedObjectsToTheirVersion() throws Exception {
        IDocumentInstance doc = ServicesHelper.getDocumentInstanceManagementService().openDocument(sc.getCoreContext(), 6001, new HashMap<>());
        SharedObjectHelper helper = new SharedObjectHelper(sc.getCoreContext(), sc);
        // The order matters here: updates are pending before updateAllSO and none remain after it.
        assertTrue(helper.needUpdateSO(doc));
        helper.updateAllSO(doc);
        assertFalse(helper.needUpdateSO(doc));
        assertEquals(3, helper.getSOFromDoc(doc, "Revenue table").getSharedObjectVersion());
    }

    @Test
    void sharedObjectsAreFoundCopiedReadAndDeleted() throws Exception {
        SharedObjectHelper helper = new SharedObjectHelper(sc.getCoreContext());
        assertEquals("ASO.StockChart", helper.findSharedObjectInFolder("%CHART", 5001, FindComparison.LIKE).get(0).getSharedObjectCuID());
        // An EQUAL search with no match gives an empty list, not null.
        assertTrue(helper.findSharedObjectInFolder("revenue", 5001, FindComparison.EQUAL).isEmpty());
        // The copy goes to folder 23 under a new name and gets its own CUID, which the later calls
        // use.
        String cuid = helper.copySharedObject("ASO.RevenueTable", 23, "Revenue copy").getSharedObjectCuID();
        IWebISharedObjectInfo copy = helper.getSharedObject(cuid);
        assertEquals("Revenue copy", copy.getSharedObjectName());
        assertEquals(23, copy.getSharedObjectFolderId());
        helper.deleteSharedObject(cuid);
        // After deletion getSharedObject throws rather than returning null.
        assertThrows(Exception.class, () -> helper.getSharedObject(cuid));
    }
}
