/*
 * Calls helpers that no page test reaches, with a report engine context made from a signed-on HTTP
 * session. It covers the comment helper, the filter check after refresh, drill filter and
 * freeze-header lists, openDocument parameter checks, the default universe read from options, the
 * ExternalExtension XML element and the language direction. context also keeps that HTTP session
 * in the field, which the comment helper and getUserCUID use, so tests call context first.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.crystaldecisions.sdk.exception.SDKException;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.rebean.wi.model.commentary.IComment;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.drill.IDrillElement;
import com.torvevia.rebean.wi.toolbox.model.IFreezeHeaderInfo;
import com.torvevia.rebean.wi.toolbox.services.IFreezeHeaderService;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class OrphansTest {
    private HttpSession session;

    /** The report engine context of a signed-on user. */
    private IContext context() throws Exception {
        session = PageHelpersTest.session();
        // Only the enterprise session is given; the second argument stays null.
        return new IContext(PageHelpersTest.enterpriseSession(session), null);
    }

    private static IDocumentInstance open(IContext context, int id) {
        // Each call opens a new instance of the document with no extra parameters.
        return ServicesHelper.getDocumentInstanceManagementService().openDocument(context, id, new HashMap<>());
    }

    @Test
    void commentsOfADocumentAreListedAddedUpdatedAndRemoved() throws Exception {
        IContext context = context();
        // Comments are kept per cell key and numbered from 1 within each cell: cell.1 gets IDs 1
        // and 2, cell.2 gets ID 1.
        DHTMLCommentsHelper comments = new DHTMLCommentsHelper(context, open(context, 6002), "1", session, "0", null);
        comments.addComment("cell.1", "Too low");
        comments.addComment("cell.1", "Checked");
        comments.addComment("cell.2", "Good");
        assertEquals(List.of(1, 2), comments.getComments("1", "cell.1").getComments().stream().map(IComment::getID).toList());
        // For the two cells the list form answers Too low and Good, leaving out the second comment
        // of cell.1.
        assertEquals(List.of("Too low", "Good"), comments.getComments(List.of("cell.1", "cell.2")).stream().map(IComment::getText).toList());
        comments.updateComment("cell.1", 2, "Fixed");
        assertEquals("Fixed", comments.getComments("1", "cell.1").getComments().get(1).getText());
        // A new helper on a freshly opened instance sees the updated text, so comments outlive the
        // instance; the array form finds comment 2 by its ID.
        assertEquals("Fixed", new DHTMLCommentsHelper(context, open(context, 6002), "1", session, "0", null).getComments(new String[] { "2" }).get(0).getText());
        assertTrue(comments.isCommentCell("cell.2"));
        comments.removeComment("cell.2", 1);
        // Removing the only comment of cell.2 makes it no longer a comment cell.
        assertFalse(comments.isCommentCell("cell.2"));
        assertFalse(comments.isCommentableElement("cell.3", "chart"));
        // cell.3 has no comments and is commentable as a block but not as a chart, while cell.1,
        // which has comments, is commentable as a chart.
        assertTrue(comments.isCommentableElement("cell.3", "block") && comments.isCommentableElement("cell.1", "chart"));
        comments.removeComment("cell.1", 1);
        comments.removeComment("cell.1", 2);
        // Once every comment of a cell is gone, getComments answers null, not an empty list.
        assertNull(comments.getComments("1", "cell.1"));
    }

    @Test
    void commentaryServiceAvailabilityAndUserAreKeptPerViewer() throws Exception {
        IContext context = context();
        IDocumentInstance document = open(context, 6002);
        assertTrue(new DHTMLCommentsHelper(context, document, "1", session, "1", null).isServiceAvailable());
        assertEquals("AUsr.Administrator", new DHTMLCommentsHelper(context, document, "1", session, "1", null).getUserCUID(PageHelpersTest.request(null, session)));
        context.getEnterpriseSession().logoff();
        // After logoff the helper for 1, already asked before, still reports the service
        // available, while 2, asked only after logoff, does not; the answer is kept per viewer.
        assertTrue(new DHTMLCommentsHelper(context, document, "1", session, "1", null).isServiceAvailable());
        assertFalse(new DHTMLCommentsHelper(context, document, "1", session, "2", null).isServiceAvailable());
    }

    @Test
    void filterIntegrityCheckDropsTheDrillFiltersOnValuesNoLongerThere() throws Exception {
        IContext context = context();
        IDocumentInstance document = open(context, 6001);
        new RefreshHelper().checkFiltersIntegrity(context, document);
        // After the check only the 2025 drill filter of Sales Query remains.
        assertEquals(List.of("2025"), ServicesHelper.getReportEngineDrillService().getDrillFilters(context, document, "Sales Query").stream().map(IDrillElement::getValue).toList());
        // A null document is accepted and returns without throwing.
        new RefreshHelper().checkFiltersIntegrity(context, null);
    }

    @Test
    void drillFiltersAndFreezeHeaderInfosAreRead() throws Exception {
        IContext context = context();
        IDocumentInstance document = open(context, 6001);
        // The same getList reads drill filters by data provider name with the drill service, and
        // freeze-header infos by report key with the freeze service.
        assertEquals(List.of("2025", "Chicago"), SynchronizeRomParsing.getList(context, document, "Sales Query", ServicesHelper.getReportEngineDrillService()).stream().map(IDrillElement::getValue).toList());
        // A data provider without drill filters answers an empty list.
        assertEquals(List.of(), SynchronizeRomParsing.getList(context, document, "Targets", ServicesHelper.getReportEngineDrillService()));
        IFreezeHeaderService freeze = (IFreezeHeaderService) Core.getService(IFreezeHeaderService.class);
        IFreezeHeaderInfo info = SynchronizeRomParsing.getList(context, document, "0", freeze).get(0);
        // Report 0 freezes 1 row and 0 columns of Block1, and report 1 freezes nothing.
        assertEquals("Block1 1 0", info.getBlockId() + " " + info.getRows() + " " + info.getColumns());
        assertEquals(List.of(), SynchronizeRomParsing.getList(context, document, "1", freeze));
    }

    @Test
    void openDocumentParametersAreFound() {
        // lsS and lsM prefixes count as prompt parameters and SF as a filter parameter; each check
        // finds only its own kind.
        assertTrue(OpenDocumentHelper.hasRequestPromptsParam(PageHelpersTest.request("sType=wid&lsSYear=2025", null)));
        assertTrue(OpenDocumentHelper.hasRequestPromptsParam(PageHelpersTest.request("lsMStore=Austin;Boston", null)));
        assertFalse(OpenDocumentHelper.hasRequestPromptsParam(PageHelpersTest.request("sType=wid&SFYear=2025", null)));
        assertTrue(OpenDocumentHelper.hasRequestFiltersParam(PageHelpersTest.request("sType=wid&SFYear=2025", null)));
        assertFalse(OpenDocumentHelper.hasRequestFiltersParam(PageHelpersTest.request("sType=wid&lsSYear=2025", null)));
        assertTrue(OpenDocumentHelper.isOpenDocumentParameter("SF") && OpenDocumentHelper.isOpenDocumentParameter("NAII"));
        // sType is not an openDocument parameter for this check, and null answers false instead of
        // throwing.
        assertFalse(OpenDocumentHelper.isOpenDocumentParameter("sType") || OpenDocumentHelper.isOpenDocumentParameter(null));
        // Query and form parameters are joined into one string, query first.
        assertEquals("sType=wid&lsSYear=2025", OpenDocumentHelper.getInputParameterString(PageHelpersTest.request("sType=wid", null, "lsSYear=2025")));
    }

    @Test
    void defaultUniverseIsTakenFromTheOptions() {
        // The CUID after UnivCUID: is read up to the next ; or the end of the value.
        assertEquals("AUnv.eFashion", OptionsHelper.getDefaultUniverseFromSetting("a=1&defaultuniv=UnivCUID:AUnv.eFashion;name&b=2"));
        assertEquals("AUnv.eFashion", OptionsHelper.getDefaultUniverseFromSetting("defaultuniv=UnivCUID:AUnv.eFashion"));
        // none, a missing key or an empty setting all answer null.
        assertNull(OptionsHelper.getDefaultUniverseFromSetting("defaultuniv=none&b=2"));
        assertNull(OptionsHelper.getDefaultUniverseFromSetting("b=2"));
        assertNull(OptionsHelper.getDefaultUniverseFromSetting(""));
    }

    @Test
    void externalExtensionElementIsMadeOrWrapped() throws Exception {
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element made = new ExternalExtension(xml, null).getDomElement();
        assertEquals("EXTERNALEXTENSION", made.getTagName());
        // A new element is made with its 10 attributes already present, URL among them and empty.
        assertEquals(10, made.getAttributes().getLength());
        assertEquals("", made.getAttribute("URL"));
        // Wrapping an existing element writes through to it, so the setters change made and a
        // second wrapper reads the values back.
        ExternalExtension wrapped = new ExternalExtension(xml, made);
        wrapped.setURL("http://ext.example/api");
        wrapped.setAuthenticationUser("svc");
        assertEquals("http://ext.example/api", made.getAttribute("URL"));
        assertEquals("svc", new ExternalExtension(xml, made).getAuthenticationUser());
        // A null owner document is refused with InvalidArg.
        assertThrows(SDKException.InvalidArg.class, () -> new ExternalExtension(null, null));
    }

    @Test
    void languageDirectionFollowsTheLanguage() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            // English runs left to right.
            assertTrue(new PlatformPreferenceInfos().isLanguageDirectionLTR());
            // Arabic runs right to left, so the direction check answers false.
            Locale.setDefault(new Locale("ar"));
            assertFalse(new PlatformPreferenceInfos().isLanguageDirectionLTR());
        } finally {
            // Restores the default locale so that later tests keep their language.
            Locale.setDefault(before);
        }
    }
}
