/*
 * Tests QueryHelper on documents opened by an administrator: how universe objects, queries,
 * filters, query properties and scripts become JSON, and how edited JSON is written back into the
 * data providers. Each test first calls open, which replaces the shared context, document and
 * workspace, so helper calls after a second open act on the new document. One helper and one
 * data-provider service serve every test. Document 6001 holds a query and a union of two queries;
 * document 6002 holds a query whose preview needs prompts and a source read from the file
 * suppliers.xlsx.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.json.JSONArray;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.cdp.services.CustomDPContextualService;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.SingleValueAnswer;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.sl.workspace.Workspace;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.Test;

class QueryHelperTest {
    private IContext context;
    private IDocumentInstance document;
    private Workspace workspace;
    /**
     * Built with an empty first argument and Locale.US, and shared by all tests.
     */
    private final QueryHelper helper = new QueryHelper("", Locale.US);
    /**
     * Looked up from the Core service registry when the test instance is created.
     */
    private final DataProviderContextualService service = (DataProviderContextualService) Core.getService(DataProviderContextualService.class);

    /** The data providers of a document that the administrator opens. */
    private List<DataProvider> open(int id) throws Exception {
        // A new logged-on context on every call; document and workspace are then replaced for all
        // helper calls that follow.
        context = new IContext(IEnterpriseSession.logon("Administrator", "Admin123"), null);
        document = ServicesHelper.getDocumentInstanceManagementService().openDocument(context, id, new HashMap<>());
        workspace = DSLServicesHelper.getWorkspace(context, document);
        // Tests pick data providers from this list by position.
        return DSLServicesHelper.getWorkspaceService(context).getDataProviders(workspace);
    }

    private static void assertJson(String expected, Object actual) {
        // Parses the single-quoted expected text with org.json and compares with similar, which
        // ignores key order; the actual JSON is the failure message.
        assertTrue(new org.json.JSONObject(expected).similar(actual), actual.toString());
    }

    /**
     * Runs each QueryHelper getter on one object into a single JSON object, so one assertion
     * covers type, data type, path, description, aggregation and linked type; getters that do not
     * apply add no key, as the expected objects show.
     */
    private JSONObject item(DataSource ds, String id) throws Exception {
        BusinessLayerItem item = (BusinessLayerItem) ds.getDataSourceElement(id);
        JSONObject json = new JSONObject();
        QueryHelper.getObjectType(item, json);
        helper.getDataTypeAndOtherInfo(item, json);
        QueryHelper.getObjPath(item, json);
        QueryHelper.getObjDescription(item, json);
        QueryHelper.getObjAggregationType(ds, item, json);
        QueryHelper.getObjLinkedType(ds, item, json, List.of());
        return json;
    }

    private static List<Object> ids(JSONArray array, String key) {
        // Goes through toList so each entry is a plain map; a missing key yields null.
        return array.toList().stream().map(o -> (Object) ((java.util.Map<?, ?>) o).get(key)).toList();
    }

    private ConditionTreeNode conditions(DataProvider dp) {
        // Takes the root of the query tree as a single query node and returns its filter condition
        // tree.
        return ((QueryDataNode) service.getQuerySpec(dp).getQueriesTree()).getBOQuery().getConditionPart().getConditionTree();
    }

    @Test
    void universeItemsBecomeJson() throws Exception {
        DataSource ds = service.getDataSource(open(6001).get(0));
        // Key '0' differs per object: 2 for Year, 3 for Revenue, 4 for Address, 23 for the
        // hierarchy Time, 10 for eF.Time.Year; only Revenue gets an aggregation.
        assertJson("{'0': 2, '1': 2, 'boolParams': '11110', 'path': 'Time Period', 'description': 'Calendar year'}", item(ds, "eF.Year"));
        assertJson("{'0': 3, '1': 1, 'boolParams': '10110', 'path': 'Measures', 'description': 'Sales revenue', 'aggregation': 'Sum'}", item(ds, "eF.Revenue"));
        // Address alone gets key '8' and an associated value of 'err', and its path joins two
        // folders with '/'.
        assertJson("{'0': 4, '1': 2, '8': 2, 'boolParams': '11100', 'path': 'Store/Store', 'description': 'Street of the store', 'associated': 'err'}", item(ds, "eF.Address"));
        // The hierarchy is the only object with keys '5', '6' and '7'.
        assertJson("{'0': 23, '1': 2, '5': true, '6': true, '7': 2, 'boolParams': '11110', 'path': 'Time Period', 'description': 'Years and quarters'}", item(ds, "eF.Time"));
        // eF.Time.Year has an empty path and description.
        assertJson("{'0': 10, '1': 2, 'boolParams': '11110', 'path': '', 'description': ''}", item(ds, "eF.Time.Year"));
        JSONObject hierarchy = new JSONObject();
        // The optimised hierarchy info writes just two keys, '2' holding the id eF.Time and '10'
        // holding Time.
        QueryHelper.getHierarchyInfoOptim((Hierarchy) ds.getDataSourceElement("eF.Time"), hierarchy, null);
        assertJson("{'2': 'eF.Time', '10': 'Time'}", hierarchy);
        // The casts pick each constructor overload; zero and every null argument print '0'.
        assertEquals(List.of("0", "0", "0", "0"), List.of(new CompressParameter(0).toString(), new CompressParameter((String) null).toString(),
                new CompressParameter((String[]) null).toString(), new CompressParameter((JSONArray) null).toString()));
        DataProvider suppliers = open(6002).get(1);
        // 6002's second data provider is a file source of outline type 5; its Country object names
        // xs.Supplier as associated.
        JSONObject file = helper.buildJsQuery(context, document, suppliers);
        assertJson("{'qpDPId': 'DP1', 'outlineName': 'suppliers.xlsx', 'dataSourceType': 5}", file.getJSONObject("outline"));
        JSONObject country = file.getJSONArray("resultObjArr").getJSONObject(1);
        assertEquals(List.of("xs.Country", 4, 2, "xs.Supplier"), List.of(country.get("Uuid"), country.get("objType"), country.get("parentObjType"), country.get("associated")));
    }

    @Test
    void queriesBecomeJson() throws Exception {
        List<DataProvider> dps = open(6001);
        // Gives one JSON object per data provider, in list order.
        JSONArray queries = helper.buildJsQueries(context, document, dps);
        JSONObject sales = queries.getJSONObject(0);
        assertJson("{'qpDPId': 'DP0', 'outlineName': 'eFashion', 'dataSourceType': 1}", sales.getJSONObject("outline"));
        // The first query has type 0 and, unlike the union below, has no errorMsg key.
        assertEquals(List.of("Sales Query", 0, false), List.of(sales.get("name"), sales.get("type"), sales.has("errorMsg")));
        // Result ids are prefixed with the data provider id, here DP0.
        assertEquals(List.of("DP0.eF.Year", "DP0.eF.Store", "DP0.eF.Revenue"), ids(sales.getJSONArray("resultObjArr"), "id"));
        // scopeArr is an array, so it is wrapped in an org.json object to go through assertJson.
        assertJson("{'a': [{'Uuid': 'eF.Quarter', 'name': 'Quarter'}]}", new org.json.JSONObject().put("a", sales.get("scopeArr")));
        JSONArray items = sales.getJSONObject("filter").getJSONArray("items");
        // Five filter items; operand type 2 carries a prompt, 1 a list of values, 0 a constant and
        // 3 another object, and the fifth item has condType 2.
        assertEquals(5, items.length());
        JSONObject prompt = items.getJSONObject(0).getJSONArray("operands").getJSONObject(0);
        // The prompt operand carries its text, userPos 1 and keepLastValueSelected true.
        assertEquals(List.of(2, "Enter Year:", 1, true), List.of(prompt.get("type"), prompt.getJSONObject("prompt").get("promptTxt"), prompt.getJSONObject("prompt").get("userPos"), prompt.getJSONObject("prompt").get("keepLastValueSelected")));
        assertJson("{'type': 1, 'isHier': false, 'dataType': 2, 'lov': [{'caption': 'Austin', 'key': 'S1'}, {'caption': 'Boston', 'key': 'S2'}]}", items.getJSONObject(1).getJSONArray("operands").getJSONObject(0));
        assertJson("{'type': 0, 'isHier': false, 'dataType': 2, 'constant': 'Q4'}", items.getJSONObject(2).getJSONArray("operands").getJSONObject(0));
        assertJson("{'type': 3, 'object': {'Uuid': 'eF.Target', 'name': 'Target'}}", items.getJSONObject(3).getJSONArray("operands").getJSONObject(0));
        assertEquals(List.of(8, 1, 2), List.of(items.getJSONObject(1).get("compareOperator"), items.getJSONObject(2).get("compareOperator"), items.getJSONObject(4).get("condType")));
        JSONObject targets = queries.getJSONObject(1);
        // The union reads back as type 1, with one entry per member under items.
        assertEquals(1, targets.get("type"));
        // The second union member carries its own filter with the constant 2025, the same value as
        // the second script in the script test.
        assertEquals("2025", targets.getJSONArray("items").getJSONObject(1).getJSONObject("filter").getJSONArray("items").getJSONObject(0).getJSONArray("operands").getJSONObject(0).get("constant"));
    }

    @Test
    void editedQueriesAreAppliedAndReadBack() throws Exception {
        DataProvider sales = open(6001).get(0);
        // Edits the JSON as a client would: renames the query, drops Store from the results, adds
        // Quarter, takes the nested filter off item 4, and appends an item with operator 12 and
        // constant 'A%'; buildQueries then writes it all back into the document.
        JSONObject query = helper.buildJsQuery(context, document, sales);
        query.put("name", "Sales by quarter");
        query.getJSONArray("resultObjArr").remove(1);
        query.getJSONArray("resultObjArr").put(new JSONObject("{'Uuid': 'eF.Quarter', 'name': 'Quarter', 'objType': 2}"));
        JSONArray items = query.getJSONObject("filter").getJSONArray("items");
        items.getJSONObject(4).remove("filter");
        items.put(new JSONObject("{'className': 'item', 'condType': 0, 'Uuid': 'eF.Store', 'name': 'Store', 'compareOperator': 12, 'operands': [{'type': 0, 'constant': 'A%', 'dataType': 2}]}"));
        JSONArray queries = new JSONArray();
        queries.put(query);
        helper.buildQueries(document, context, queries);

        JSONObject back = helper.buildJsQuery(context, document, sales);
        // The new name reaches both the data provider and the JSON read back from it.
        assertEquals(List.of("Sales by quarter", "Sales by quarter"), List.of(sales.getName(), back.get("name")));
        // Store is gone and Quarter follows the remaining objects.
        assertEquals(List.of("eF.Year", "eF.Revenue", "eF.Quarter"), ids(back.getJSONArray("resultObjArr"), "Uuid"));
        JSONArray read = back.getJSONObject("filter").getJSONArray("items");
        read.getJSONObject(4).remove("filter");
        // With the nested filter taken off both sides, the first five items match what was sent.
        for (int i = 0; i < 5; i++) assertTrue(items.getJSONObject(i).similar(read.getJSONObject(i)), read.toString());
        assertEquals(12, read.getJSONObject(5).get("compareOperator"));
        assertJson("{'type': 0, 'isHier': false, 'dataType': 2, 'constant': 'A%'}", read.getJSONObject(5).getJSONArray("operands").getJSONObject(0));
        // The appended item shows in the generated SQL as a LIKE on the store name column.
        assertTrue(QueryHelper.buildScripts(QueryHelper.getQueryExecutionPlan(service, sales, true)).getString("script").contains("Outlet.Shop_name LIKE 'A%'"));

        BOQuery boQuery = ((QueryDataNode) service.getQuerySpec(sales).getQueriesTree()).getBOQuery();
        // Adding the hierarchy eF.Time after Year, Revenue and Quarter gives the fourth result
        // object a member selection.
        helper.addResultObjsInBOQuery(service.getDataSource(sales), boQuery, new JSONArray("[{'Uuid': 'eF.Time', 'name': 'Time', 'objType': 23}]"));
        assertNotNull(boQuery.getResultObjects().get(3).getMemberSelection());
    }

    @Test
    void fileSourceElementsKeepTheirOwnDefinitions() throws Exception {
        DataProvider suppliers = open(6002).get(1);
        JSONObject query = helper.buildJsQuery(context, document, suppliers);
        // Sets Country's associated to xs.None and removes the third result object; after
        // buildQueries the file source still lists all three objects, and Country has no linked
        // dimension.
        query.getJSONArray("resultObjArr").getJSONObject(1).put("associated", "xs.None");
        query.getJSONArray("resultObjArr").remove(2);
        JSONArray queries = new JSONArray();
        queries.put(query);
        helper.buildQueries(document, context, queries);
        List<CDPResultObject> objects = ((CustomDPContextualService) Core.getService(CustomDPContextualService.class)).getCDPResultObjects(suppliers);
        assertEquals(List.of("Supplier", "Country", "Items"), objects.stream().map(CDPResultObject::getName).toList());
        assertNull(objects.get(1).getLinkedDimension());
    }

    @Test
    void rankFilterBecomesJson() throws Exception {
        DataProvider sales = open(6001).get(0);
        JSONObject rank = new JSONObject();
        JSONObject index = new JSONObject();
        index.put("index", 0);
        // index is a counter that the call advances; starting at 0 it ends at 2, while the rank
        // item gets rofIndex 1.
        helper.buildJsFilterFromConditionTreeNode(context, sales, conditions(sales).getChildren().get(4), rank, index, DSLServicesHelper.getDictionaryService(context).getDictionary(workspace));
        // The rank item is condType 2 on Store with operator 0 and rofIndex 1; it ranks on Revenue
        // and has the constant 3, the same limit as the RANK() <= 3 in the generated SQL.
        assertEquals(List.of("item", 2, 0, "Store", 1, 2), List.of(rank.get("className"), rank.get("condType"), rank.get("compareOperator"), rank.get("name"), rank.get("rofIndex"), index.get("index")));
        assertEquals("[0,1,2,3]", rank.getJSONArray("operatorArr").toString());
        assertEquals(List.of(List.of("eF.Store"), List.of("eF.Revenue")), List.of(ids(rank.getJSONArray("resultObjArr"), "Uuid"), ids(rank.getJSONArray("resultObjArr2"), "Uuid")));
        assertJson("{'type': 0, 'isHier': false, 'dataType': 2, 'constant': '3'}", rank.getJSONArray("operands").getJSONObject(0));
    }

    @Test
    void queryPropertiesAreReadAndWritten() throws Exception {
        List<DataProvider> dps = open(6001);
        JSONObject json = new JSONObject();
        // Properties are written under the properties key; a second call on the same object
        // replaces them.
        QueryHelper.buildJsSubQueryProperties(context, dps.get(0), json);
        assertJson("{'isMaxRowsRetrieved': true, 'maxRowsRetrievedValue': 1000, 'isMaxRetrievalTimeInSeconds': true, 'maxRetrievalTimeInSeconds': 60, 'isSetSampleFixed': false, 'isSetSampleSize': true,"
                + " 'sampleSize': 200, 'isEnableQueryStripping': false, 'isDuplicateRows': true, 'isRetrieveEmptyRows': true, 'isDeleteTrailingBlanks': true, 'isResetContextOnRefresh': false, 'isRefreshable': true}", json.get("properties"));
        QueryHelper.buildJsSubQueryProperties(context, dps.get(1), json);
        assertJson("{'isMaxRowsRetrieved': false, 'maxRowsRetrievedValue': 90000, 'isMaxRetrievalTimeInSeconds': false, 'maxRetrievalTimeInSeconds': 300, 'isSetSampleFixed': false, 'isSetSampleSize': false,"
                + " 'sampleSize': 500, 'isEnableQueryStripping': false, 'isDuplicateRows': false, 'isRetrieveEmptyRows': true, 'isDeleteTrailingBlanks': false, 'isResetContextOnRefresh': false, 'isRefreshable': false}", json.get("properties"));

        // The update keys differ from the read keys: removeEmptyRows true reads back as
        // isRetrieveEmptyRows false, and maxRetrievalTime false keeps the 300-second value
        // unchanged.
        QueryHelper.updateQueryProperties(context, dps.get(1), dps, new JSONObject("{'maxRowsRetrieved': true, 'maxRowsRetrievedValue': 50, 'maxRetrievalTime': false, 'sampleResultSet': true, 'sampleFixed': true,"
                + " 'sampleSizeInput': 10, 'duplicateRows': true, 'removeEmptyRows': true, 'deleteTrailingBlanks': true, 'queryStripping': true, 'resetContextOnRefresh': true, 'allowOtherUserToEditQuery': true, 'refreshable': true}"));
        QueryHelper.buildJsSubQueryProperties(context, dps.get(1), json);
        assertJson("{'isMaxRowsRetrieved': true, 'maxRowsRetrievedValue': 50, 'isMaxRetrievalTimeInSeconds': false, 'maxRetrievalTimeInSeconds': 300, 'isSetSampleFixed': true, 'isSetSampleSize': true,"
                + " 'sampleSize': 10, 'isEnableQueryStripping': true, 'isDuplicateRows': true, 'isRetrieveEmptyRows': false, 'isDeleteTrailingBlanks': true, 'isResetContextOnRefresh': true, 'isRefreshable': true}", json.get("properties"));
        // allowOtherUserToEditQuery is read here from the first data provider, not from the one
        // that was updated.
        assertTrue(service.getQuerySpec(dps.get(0)).getQueryParameters().getAllowOtherUserToEditQueryProperty().isValue());
        assertTrue(QueryHelper.isDPRefreshable(context, dps.get(1)));
    }

    @Test
    void scriptsAreComputedFromTheQueryAndMayBeChanged() throws Exception {
        List<DataProvider> dps = open(6001);
        QueryExecutionPlan one = QueryHelper.getQueryExecutionPlan(service, dps.get(0), true);
        // Every filter item lands in one WHERE clause joined by AND, with the rank turned into a
        // subquery on the store name.
        assertEquals("SELECT Calendar.Yr, Outlet.Shop_name, SUM(Shop_facts.Amount_sold)\nFROM Calendar, Outlet, Shop_facts, Targets\nWHERE (Calendar.Yr = @Prompt('Enter Year:')"
                + " AND Outlet.Shop_name IN ('Austin', 'Boston') AND Calendar.Qtr <> 'Q4' AND Shop_facts.Amount_sold > Targets.Amount AND Outlet.Shop_name IN (SELECT Outlet.Shop_name"
                + " FROM Outlet, Shop_facts WHERE RANK() OVER (ORDER BY SUM(Shop_facts.Amount_sold) DESC) <= 3))\nGROUP BY Calendar.Yr, Outlet.Shop_name", QueryHelper.buildScripts(one).getString("script"));
        // A single query counts one flux and no custom SQL; the union counts two, one per member.
        assertEquals(List.of(1, false), List.of(QueryHelper.getFluxCount(one), QueryHelper.isCustomSql(one)));

        QueryExecutionPlan union = QueryHelper.getQueryExecutionPlan(service, dps.get(1), false);
        JSONObject scripts = QueryHelper.buildScripts(union);
        // A union gives a node object with one child per member, in order, each holding its own
        // script.
        assertEquals("Union", scripts.get("node"));
        assertEquals(List.of("SELECT Calendar.Yr, MAX(Targets.Amount)\nFROM Calendar, Targets\nWHERE Calendar.Yr = '2024'\nGROUP BY Calendar.Yr",
                "SELECT Calendar.Yr, MAX(Targets.Amount)\nFROM Calendar, Targets\nWHERE Calendar.Yr = '2025'\nGROUP BY Calendar.Yr"), ids(scripts.getJSONArray("children"), "script"));
        assertEquals(List.of(2, false), List.of(QueryHelper.getFluxCount(union), QueryHelper.isCustomSql(union)));

        // A customScript on the second child, written back with setScripts, replaces that member's
        // SQL, and the fresh plan then reports custom SQL.
        scripts.getJSONArray("children").getJSONObject(1).put("customScript", "SELECT 2025, 2600");
        QueryHelper.setScripts(union, scripts);
        union = QueryHelper.getQueryExecutionPlan(service, dps.get(1), true);
        assertEquals("SELECT 2025, 2600", ids(QueryHelper.buildScripts(union).getJSONArray("children"), "script").get(1));
        assertTrue(QueryHelper.isCustomSql(union));
    }

    @Test
    void promptsComeBeforePreviewOrRun() throws Exception {
        List<DataProvider> sales = open(6001);
        HttpServletRequest request = PageHelpersTest.request(null, null);
        RequestWrapper rw = new RequestWrapper();
        rw.onStart(request);
        // Previewing the union needs no prompt page, while running 6001's queries redirects to
        // getContextsInfos.jsp and marks the request with fromRunQuery and iReportID 0.
        assertNull(QueryHelper.getPreviewRedirectOnParameters(rw, context, sales.get(1)));
        assertEquals("getContextsInfos.jsp", QueryHelper.getRunQueriesRedirectOnParameters(rw, context, workspace));
        assertEquals(List.of("yes", "0"), List.of(request.getAttribute("fromRunQuery"), request.getAttribute("iReportID")));
        PromptHelper prompts = new PromptHelper(context, ";", "", Locale.US, workspace);
        // No answer list is built from the P.Year JSON for 6001; null comes back.
        assertNull(QueryHelper.getSapBwVariableAnswerList(DSLServicesHelper.getWorkspaceService(context).getParametersList(workspace), "[{'id': 'P.Year', 'values': [{'caption': '2025'}]}]", prompts));

        List<DataProvider> stock = open(6002);
        // The first 6002 provider needs prompts before preview and marks the request with
        // fromQPPreview and domHome; the file source needs none.
        assertEquals("getPrompts.jsp", QueryHelper.getPreviewRedirectOnParameters(rw, context, stock.get(0)));
        assertEquals(List.of("yes", ".parent"), List.of(request.getAttribute("fromQPPreview"), request.getAttribute("domHome")));
        assertNull(QueryHelper.getPreviewRedirectOnParameters(rw, context, stock.get(1)));
        // V.Item comes first in the answer list though it is second in the JSON; the key date's
        // caption becomes its key field and it is not definitive, while V.Item keeps isDefinitive
        // true.
        List<Answer> answers = QueryHelper.getSapBwVariableAnswerList(DSLServicesHelper.getWorkspaceService(context).getParametersList(workspace),
                "[{'id': 'K.Date', 'isKeydate': true, 'lastAvailable': false, 'values': [{'caption': '1/2/26'}]}, {'id': 'V.Item', 'values': [{'caption': 'Shirt', 'key': 'SH'}], 'isDefinitive': true}]", prompts);
        SingleValueAnswer item = (SingleValueAnswer) answers.get(0);
        SingleValueAnswer keyDate = (SingleValueAnswer) answers.get(1);
        assertEquals(List.of("V.Item", "Shirt", "SH", true), List.of(item.getParameter().getIdentifier(), item.getAnswerValue().getCaptionField().getValue(), item.getAnswerValue().getKeyField().getValue(), item.isDefinitive()));
        assertEquals(List.of("K.Date", "1/2/26", false), List.of(keyDate.getParameter().getIdentifier(), keyDate.getAnswerValue().getKeyField().getValue(), keyDate.isDefinitive()));
    }

    @Test
    void aViewerInstanceAskingToCancelIsReset() {
        ViewerInstance vi = new ViewerInstance(1);
        vi.setActionState("cancel");
        // Only the cancel state is reported, and reading it resets the state to ALIVE, so a second
        // call is false; the refresh state is left unchanged.
        assertTrue(QueryHelper.isCancelQuery(vi));
        assertEquals("ALIVE", vi.getActionState());
        assertFalse(QueryHelper.isCancelQuery(vi));
        vi.setActionState("refresh");
        assertFalse(QueryHelper.isCancelQuery(vi));
        assertEquals("refresh", vi.getActionState());
    }
}
