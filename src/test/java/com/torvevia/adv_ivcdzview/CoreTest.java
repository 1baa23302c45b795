/*
 * Drives the whole web application through WebApp to check sign-on, the session objects the start
 * page creates, their release when the HTTP session ends, and how custom-element paths serve
 * extension files. Each test builds its own WebApp, so tests share no cookies or sessions. The
 * enterprise session is read under the key ViewerTools builds from the webi prefix and the
 * SessionEnterprise name.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.webi.client.toolkit.Deployment;
import com.sap.webi.client.toolkit.SessionContext;
import com.sap.webi.client.toolkit.SessionContextManager;
import javax.servlet.http.HttpSession;
import org.junit.jupiter.api.Test;

class CoreTest {
    /**
     * Session key of the IEnterpriseSession stored at sign-on, built once and used by the first
     * and third tests.
     */
    private static final String ENTERPRISE = ViewerTools.getSessionVariableKey("webi", ViewerTools.SessionEnterprise);

    @Test
    void signOnKeepsTheEnterpriseSessionAndRefusesAWrongPassword() throws Exception {
        WebApp good = new WebApp();
        assertEquals(200, good.post("/logon", "user", "Administrator", "password", "Admin123").statusCode());
        assertEquals("Administrator", ((IEnterpriseSession) good.session().getAttribute(ENTERPRISE)).getUserInfo().getUserName());

        WebApp bad = new WebApp();
        assertEquals(401, bad.post("/logon", "user", "Administrator", "password", "wrong").statusCode());
        // A refused sign-on must leave no HTTP session behind, so session() answers null.
        assertNull(bad.session());
    }

    @Test
    void startPageMakesTheSessionObjectsOnceAndNoneWithoutSignOn() throws Exception {
        WebApp app = new WebApp().signOn("Viewer", "Viewer123");
        assertEquals(200, app.get("/viewer.jsp?id=6001&iViewerID=0").statusCode());
        HttpSession session = app.session();
        SessionContext first = (SessionContext) session.getAttribute(ViewerTools.getSessionVariableKey("webi", "SessionContext"));
        assertTrue(first.isLogged());
        assertNotNull(session.getAttribute(ViewerTools.getSessionVariableKey("webi", "GlobalContext")));
        assertNotNull(session.getAttribute(ViewerTools.getSessionVariableKey("CleanupWebSession")));
        UserSettings settings = (UserSettings) session.getAttribute(ViewerTools.getSessionVariableKey("UserSettings"));
        assertEquals("none", settings.getUserRight("EDIT_DOCUMENT"));
        assertEquals("N", settings.getUserPreference("DOCUMENT_WIDrillBar"));
        assertNotNull(session.getAttribute(ViewerTools.SessionInstanceManager));

        // A second request for the same viewer must reuse the stored session context; assertSame
        // checks that it is the same object, not merely an equal one.
        app.get("/viewer.jsp?id=6001&iViewerID=0");
        assertSame(first, session.getAttribute(ViewerTools.getSessionVariableKey("webi", "SessionContext")));

        WebApp anonymous = new WebApp();
        // Without sign-on the start page redirects to a Location ending in /logon and creates no
        // session.
        assertTrue(anonymous.get("/viewer.jsp?id=6001&iViewerID=0").headers().firstValue("Location").get().endsWith("/logon"));
        assertNull(anonymous.session());
    }

    @Test
    void endOfTheHttpSessionReleasesTheSessionContext() throws Exception {
        WebApp app = new WebApp().signOn("Administrator", "Admin123");
        app.get("/viewer.jsp?id=6001&iViewerID=0");
        HttpSession session = app.session();
        String serialized = ((IEnterpriseSession) session.getAttribute(ENTERPRISE)).getSerializedSession();
        // The context is looked up by the serialized enterprise session; invalidating the HTTP
        // session must remove it from the SessionContextManager, so the same lookup then answers
        // null.
        assertNotNull(SessionContextManager.getInstance().matchSessionContext(Deployment.DHTML, serialized, false));
        session.invalidate();
        assertNull(SessionContextManager.getInstance().matchSessionContext(Deployment.DHTML, serialized, false));
    }

    @Test
    void customElementsServeExtensionFilesAndRefuseClimbingOut() throws Exception {
        WebApp app = new WebApp();
        assertEquals("body { color: #333; }\n", app.get("/customelement/sample/sample.css").body());
        // The encoded ..%2F..%2F segments would step out of the extension folder into WEB-INF;
        // such a request must answer 404 and never return web.xml.
        assertEquals(404, app.get("/customelement/sample/..%2F..%2FWEB-INF/web.xml").statusCode());
        // The extension's api path answers with the category taken from the request path, charts
        // here.
        assertEquals("sample extension, category charts", app.get("/customelement/sample/api/charts").body().trim());
    }
}
