/*
 * Tests PromptHelper against documents opened by id through the document instance service. Each
 * test calls open first, which replaces the shared context, workspace, parameter list and helper,
 * so calls after a second open act on the document opened last. The tests cover listing prompts as
 * JSON, writing answers and lists of values, building answers from client JSON, giving previous or
 * default answers, checking what kind a parameter is, and looking values up in client prompt
 * arrays. Expected values follow the prompts given on the class comment.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.json.JSONArray;
import com.sap.json.JSONObject;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovProvider;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.ContextParameter;
import com.sap.sl.parameter.IntervalAnswer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterImpl;
import com.sap.sl.parameter.SingleValueAnswer;
import com.sap.sl.parameter.service.ParameterService;
import com.sap.sl.workspace.DocumentWorkspace;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.sdk.core.context.IContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Prompts of the data file: 6001 has P.Year, P.Store (default Austin), P.Revenue (nested on P.Year), C.Sales; 6002 has V.Item, K.Date. */
class PromptHelperTest {
    /**
     * Set by open and read by every assertion after it; a second open in the same test replaces
     * all four fields together.
     */
    private IContext context;
    private DocumentWorkspace ws;
    private List<Parameter> ps;
    private PromptHelper h;

    /**
     * Opens the document in a fresh context, reads its parameters in workspace order and builds a
     * helper with the arguments ';', '(empty)' and Locale.US; it returns this, so open(6002).h can
     * be chained.
     */
    private PromptHelperTest open(int id) throws Exception {
        context = new IContext(PageHelpersTest.enterpriseSession(PageHelpersTest.session()), null);
        ws = (DocumentWorkspace) DSLServicesHelper.getWorkspace(context, ServicesHelper.getDocumentInstanceManagementService().openDocument(context, id, new HashMap<>()));
        ps = ws.getParameters();
        h = new PromptHelper(context, ";", "(empty)", Locale.US, ws);
        return this;
    }

    private ParameterService service() { return DSLServicesHelper.getParameterService(context); }

    /**
     * Collects the value under key from each object in order; opt adds null for a missing key
     * rather than throwing.
     */
    private static List<Object> get(JSONArray array, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) values.add(array.getJSONObject(i).opt(key));
        return values;
    }

    /**
     * Lets test JSON be written with single quotes by turning every apostrophe into a double
     * quote, so no value in it can contain an apostrophe.
     */
    private static JSONArray json(String text) throws Exception { return new JSONArray(text.replace('\'', '"')); }

    @Test
    void promptsAreListed() throws Exception {
        open(6001);
        // Only three ids for four prompts: the context prompt C.Sales is left out of this list.
        assertEquals(List.of("P.Year", "P.Store", "P.Revenue"), get(h.promptInfoList(ws), "id"));
        JSONArray list = h.getPromptList(ws, DSLServicesHelper.getWorkspaceService(context));
        // P.Year is the only mandatory prompt, and P.Store is the only prompt whose values carry
        // its default Austin.
        assertEquals(List.of(false, true, true), get(list, "isOptional"));
        assertEquals("[[], [{\"caption\":\"Austin\"}], []]", get(list, "values").toString());
        // The space in the data provider name comes back written as &nbsp;.
        assertEquals("[\"Sales&nbsp;Query\"]", list.getJSONObject(0).get("dataproviders").toString());
        JSONArray nested = new JSONArray();
        // Listing P.Revenue with index 3 puts its parent P.Year first under key '3-1', then
        // P.Revenue itself under key '3' with hasNP true.
        h.retrieveParameterInfo(ws, nested, ps.get(2), 3, ws.getDataProviders(), ws, true, false, true);
        assertEquals(List.of("P.Year", "P.Revenue"), get(nested, "id"));
        assertEquals(List.of("3-1", "3"), get(nested, "key"));
        assertEquals(true, nested.getJSONObject(1).get("hasNP"));
        // Appends to the same array, so P.Store lands at position 2; with these flags its default
        // is not written, unlike in getPromptList above.
        h.retrieveParameterInfo(ws, nested, ps.get(1), 2, ws.getDataProviders(), ws, false, false, false);
        assertEquals("[]", nested.getJSONObject(2).get("values").toString());
        // ws, ps and h now belong to 6002; both variables are flagged setAsPrompt, and only K.Date
        // carries a default answer.
        JSONArray variables = open(6002).h.exportDataSourceVariables(ws, ps);
        assertEquals(List.of("V.Item", "K.Date"), get(variables, "id"));
        assertEquals(List.of(true, true), get(variables, "setAsPrompt"));
        assertEquals("[[], [{\"caption\":\"1/1/26\"}]]", get(variables, "defaultAnswer").toString());
    }

    @Test
    void answersAreWrittenAsJson() throws Exception {
        open(6001);
        Parameter store = ps.get(1);
        // The one-argument form and the form with true, true both include the default Austin,
        // while passing false alone leaves it out.
        assertEquals("[{\"caption\":\"Austin\"}]", h.getPromptAnswerInfo(store).toString());
        assertEquals("[]", h.getPromptAnswerInfo(store, false).toString());
        assertEquals("[{\"caption\":\"Austin\"}]", h.getPromptAnswerInfo(store, true, true).toString());
        // Client answers travel as JSON text in the sPV query parameter, key-date answers in
        // keyDate.
        RequestWrapper request = new RequestWrapper();
        request.onStart(PageHelpersTest.request("", null));
        request.setQueryParameter("sPV", "[{\"id\":\"P.Store\",\"values\":[{\"caption\":\"Boston\"}]}]");
        request.setQueryParameter("keyDate", "[{\"id\":\"K.Date\",\"dataproviderInfo\":[],\"values\":[{\"caption\":\"2/3/26\"}]}]");
        // With a request, P.Store takes Boston from sPV rather than its default; P.Year, absent
        // from sPV, gets an empty array.
        assertEquals("[{\"caption\":\"Boston\"}]", h.getPromptAnswerInfo(store, request, 1).toString());
        assertEquals("[]", h.getPromptAnswerInfo(ps.get(0), request, 0).toString());
        // On 6002 the key date K.Date reads its answer from the keyDate parameter by matching id.
        assertEquals("[{\"caption\":\"2/3/26\"}]", open(6002).h.getKeyDateAnswerInfo(ps.get(1), request).toString());
    }

    @Test
    void listsOfValuesAreReadInChunks() throws Exception {
        open(6001);
        LovProvider lov = h.getLov(ws, ps.get(2));
        JSONObject info = new JSONObject();
        // promptLovInfo fills info with the list id, chunk captions, chunk start offsets, the
        // partial flag and the column titles checked below.
        h.promptLovInfo(lov, info);
        assertEquals("DP0.Revenue", info.get("id"));
        // Reading from offset 0 with info gives the two rows of the first chunk, formatted with US
        // digit grouping.
        assertEquals(List.of("980", "1,102.25"), get(h.getLovValues(lov, 0, null, info, null), "row").stream().map(r -> ((JSONArray) r).opt(0)).toList());
        // Each chunk caption joins the first and last value of its chunk with '...'; chunkIndexes
        // [0,2] are where the two chunks of two rows start.
        assertEquals("[\"980...1,102.25\",\"1,200.5...1,410\"] [0,2] true Revenue", info.get("chunks") + " " + info.get("chunkIndexes") + " " + info.get("isPartialResult") + " " + info.getJSONArray("columns").getJSONObject(0).get("title"));
        // Offset 2 is the start of the second chunk, which holds two rows.
        assertEquals(2, h.getLovValues(lov, 2, null, info, null).length());
        // Without an info object the same offset 0 gives no rows.
        assertEquals(0, h.getLovValues(lov, 0, null).length());
        assertEquals("[\"980...1,102.25\",\"1,200.5...1,410\"]", h.getChunkLovValues(lov, null).toString());
        // Under key '3-1' a provider is found for DP0.Year but none for DP0.Store.
        assertEquals("DP0.Year", h.getLovProvider(ws, "DP0.Year", "3-1").getLovID());
        assertNull(h.getLovProvider(ws, "DP0.Store", "3-1"));
        PromptHelper.appendSelectionModeInfo(lov, info, ps.get(2));
        assertEquals(1, info.get("selectMode"));
    }

    @Test
    void promptsAreAnswered() throws Exception {
        open(6001);
        Parameter year = ps.get(0), store = ps.get(1), revenue = ps.get(2);
        List<Answer> answers = new ArrayList<>();
        // The answer kind follows the values and the prompt: one value gives a single answer, two
        // on P.Store a multi-value answer, two on P.Revenue an interval, and an empty array on
        // optional P.Store a skipped answer.
        h.addParameterAnswers(year, json("[{'caption':'2025'}]"), answers);
        h.addParameterAnswers(store, json("[{'caption':'Austin'},{'caption':'Boston'}]"), answers);
        h.addParameterAnswers(revenue, json("[{'caption':'1000'},{'caption':'1,300.5'}]"), answers);
        h.addParameterAnswers(store, json("[]"), answers);
        // An empty array on mandatory P.Year adds nothing, so the list holds four answers.
        h.addParameterAnswers(year, json("[]"), answers);
        assertEquals(List.of("SingleValueAnswer", "MultiValueAnswer", "IntervalAnswer", "SkippedAnswer"), answers.stream().map(a -> a.getClass().getSimpleName()).toList());
        // The high end '1,300.5' is parsed with the US locale into the number 1300.5.
        assertEquals(1300.5, ((IntervalAnswer) answers.get(2)).getInterval().getHighValue().getCaptionField().getObject());
        DataProvider amounts = new DataProvider();
        // A numeric prompt loaded straight from data-provider JSON parses '1,250.5' the same way
        // and becomes the fifth answer.
        amounts.setData(new org.json.JSONObject("{'prompts':[{'id':'P.Amount','text':'Amount:','dataType':'NUMERIC'}]}"));
        h.addParameterAnswers(ParameterImpl.load(List.of(amounts)).get(0), json("[{'caption':'1,250.5'}]"), answers);
        assertEquals(1250.5, ((SingleValueAnswer) answers.get(4)).getAnswerValue().getCaptionField().getObject());
        // Only the first three answers are provided; read back through a helper whose third
        // argument is null, 1000 shows as 1,000.
        service().provideAnswers(ws, answers.subList(0, 3));
        assertEquals("[[{\"caption\":\"2025\"}], [{\"caption\":\"Austin\"},{\"caption\":\"Boston\"}], [{\"caption\":\"1,000\"},{\"caption\":\"1,300.5\"}]]",
                get(new PromptHelper(context, ";", null, Locale.US, ws).getPromptList(ws, DSLServicesHelper.getWorkspaceService(context)), "values").toString());
        LovProvider lov = h.getLov(ws, revenue);
        // Setting nested prompts without an answer for the parent P.Year throws, naming that
        // prompt's text.
        assertEquals("The nested prompt Enter Year: has no answer", assertThrows(NestedPromptException.class, () -> h.setNestedPrompts(lov, "[]")).getMessage());
        h.setNestedPrompts(lov, "[{\"id\":\"P.Year\",\"values\":[{\"caption\":\"2024\"}]}]");
        // With P.Year answered as 2024, the first values read from the list become 980 and
        // 1,200.5.
        assertEquals(List.of("980", "1,200.5"), get(h.getLovValues(lov, 0, null, new JSONObject(), null), "value").stream().map(v -> ((JSONObject) v).opt("caption")).toList());
        // Choosing the context CTX2 named Returns answers C.Sales, which reads back as a caption
        // with its key.
        h.setParameterContexts(List.of((ContextParameter) ps.get(3)), json("[{'id':'C.Sales','name':'Sales','arrChosen':[{'name':'Returns','id':'CTX2'}]}]"), ws);
        assertEquals("[{\"caption\":\"Returns\",\"key\":\"CTX2\"}]", h.getPromptAnswerInfo(ps.get(3), false).toString());
        // On 6002, V.Item with a value and setAsPrompt false becomes a definitive single answer,
        // and K.Date with no values a non-definitive skipped one.
        List<Answer> imported = open(6002).h.importDataSourceVariables(ps, json("[{'id':'V.Item','values':[{'caption':'Shirt'}],'setAsPrompt':false},{'id':'K.Date'}]"));
        assertEquals(List.of("SingleValueAnswer true", "SkippedAnswer false"), imported.stream().map(a -> a.getClass().getSimpleName() + " " + a.isDefinitive()).toList());
        // Empty values give a non-definitive skipped answer whether setAsPrompt is true or absent,
        // and a repeated id still yields one answer per entry.
        imported = h.importDataSourceVariables(ps, json("[{'id':'V.Item','values':[],'setAsPrompt':true},{'id':'V.Item','values':[]}]"));
        assertEquals(List.of("SkippedAnswer false", "SkippedAnswer false"), imported.stream().map(a -> a.getClass().getSimpleName() + " " + a.isDefinitive()).toList());
    }

    @Test
    void previousOrDefaultAnswersAreGiven() throws Exception {
        open(6001);
        assertNull(ps.get(3).getAnswerInformation().getPreviousAnswer());
        // Contexts are answered first, then the definitive answers; P.Store then has its default,
        // C.Sales the context Sales with key CTX1, and P.Year and P.Revenue stay empty.
        h.answerContextWithPreviousOrDefaultValues(ws, ps, service());
        h.answerDefinitiveAnswerWithPreviousOrDefaultValues(ws, ps, service());
        JSONArray previous = new JSONArray();
        for (Parameter p : ps) previous.put(h.getPromptAnswerInfo(p, false));
        assertEquals("[[],[{\"caption\":\"Austin\"}],[],[{\"caption\":\"Sales\",\"key\":\"CTX1\"}]]", previous.toString());
        open(6002);
        // On 6002 only the key date gets its default; V.Item still has no previous answer.
        PromptHelper.answerKeyDateWithPreviousOrDefaultValues(ws, ps, service());
        assertEquals("[{\"caption\":\"1/1/26\"}]", h.getPromptAnswerInfo(ps.get(1), false).toString());
        assertNull(ps.get(0).getAnswerInformation().getPreviousAnswer());
    }

    @Test
    void parametersAreChecked() throws Exception {
        List<Parameter> sales = open(6001).ps;
        List<Answer> answers = new ArrayList<>();
        h.addParameterAnswers(sales.get(0), json("[{'caption':'1999'}]"), answers);
        service().provideAnswers(ws, answers);
        // P.Year answered with 1999 is reported as an error answer, while P.Store's default is no
        // error and checkErrorAnswer gives null for it.
        assertTrue(PromptHelper.isErrorAnswer(PromptHelper.checkErrorAnswer(sales.get(0))));
        assertFalse(PromptHelper.isErrorAnswer(sales.get(1).getAnswerInformation().getDefaultAnswer()) || PromptHelper.checkErrorAnswer(sales.get(1)) != null);
        // P.Year has just been answered here; on 6002 below the same check turns false only once
        // V.Item is answered.
        assertFalse(h.hasMandatoryWithoutDefaultValues(sales));
        assertTrue(PromptHelper.hasContext(sales) && !PromptHelper.hasKeyDate(sales));
        // P.Year is not manual entry, while the key date on 6002 is.
        assertFalse(PromptHelper.isParameterManualEntry(sales.get(0)));
        open(6002);
        assertTrue(h.hasMandatoryWithoutDefaultValues(ps));
        assertTrue(!PromptHelper.hasContext(ps) && PromptHelper.hasKeyDate(ps));
        // The instance and static key-date checks agree on both 6002 prompts.
        assertTrue(h.isKeyDate(ps.get(1)) && PromptHelper.isParameterKeyDate(ps.get(1)) && !h.isKeyDate(ps.get(0)) && !PromptHelper.isParameterKeyDate(ps.get(0)));
        assertTrue(PromptHelper.isParameterManualEntry(ps.get(1)));
        answers.clear();
        h.addParameterAnswers(ps.get(0), json("[{'caption':'Shirt'}]"), answers);
        service().provideAnswers(ws, answers);
        assertFalse(h.hasMandatoryWithoutDefaultValues(ps));
    }

    @Test
    void clientPromptValuesAreLookedUp() throws Exception {
        open(6001);
        // The entry holds index, id, data provider info, values and deps, where deps carry the
        // values of parent prompts.
        JSONArray values = json("[{'index':1,'id':'P.Revenue','dataproviderInfo':[{'id':'DP1'}],'values':[{'caption':'1000'}],'deps':[{'id':'P.Year','dataproviderInfo':[{'id':'DP0'}],'values':[{'caption':'2024'}]}]}]");
        assertEquals("[{\"caption\":\"1000\"}]", h.getPromptValues(values, 1).toString());
        // Lookup by index finds the entry with index 1; index 2 matches nothing and gives null.
        assertNull(h.getPromptValues(values, 2));
        // Lookup by id searches deps as well as the top level, so P.Year is found inside deps.
        assertEquals("[{\"caption\":\"2024\"}]", h.getPromptValues(values, "P.Year").toString());
        assertEquals("[{\"caption\":\"2024\"}]", h.getPromptValues(values, ps.get(0)).toString());
        assertEquals("[{\"caption\":\"1000\"}]", h.getPromptValues(values, "P.Revenue").toString());
        // Lookup by the P.Revenue parameter gives null and arePromptsEquals is false for it, even
        // though lookup by the id string succeeds, while the P.Year entry in deps matches its
        // parameter.
        assertNull(h.getPromptValues(values, ps.get(2)));
        assertFalse(h.arePromptsEquals(values.getJSONObject(0), ps.get(2)));
        assertTrue(h.arePromptsEquals(values.getJSONObject(0).getJSONArray("deps").getJSONObject(0), ps.get(0)));
    }
}
