package com.torvevia.adv_ivcdzview;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.services.CustomDPContextualService;
import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.datasource.BusinessSetAlias;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.PromptParameter;
import com.sap.sl.parameter.SelectionType;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.OperatorNode;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryexecutionplan.QueryExecutionPlanNode;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryspecFactory;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SetOperand;
import com.sap.sl.queryspec.SetOperator;
import com.sap.sl.queryspec.util.factories.OperandFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.sl.sdk.dataprovider.service.RemoteDataProviderService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

public class QueryHelper {
    private static final String CONSTANT = "Constant";
    private static final String CUSTOM_SCRIPT = "customScript";
    private static final String MAX_RETRIEVAL_TIME = "maxRetrievalTime";
    private static final String MAX_RETRIEVAL_TIME_INPUT = "maxRetrievalTimeInput";
    private static final String MAX_ROWS_RETRIEVED = "maxRowsRetrieved";
    private static final String MAX_ROWS_RETRIEVED_VALUE = "maxRowsRetrievedValue";
    private static final String SAP_KEYDATE = "isKeydate";
    private static final String SAP_LAST_AVAILABLE = "lastAvailable";
    private static final String SET = "set";
    private static final String SET_OPERAND = "setOperand";
    private static final String VALUES = "values";
    private HashMap<String, DataSource> _dsList;

    public static void setScripts(QueryExecutionPlan queryPlan, JSONObject scriptObj) throws Exception {
        QueryExecutionPlanNode node = queryPlan.getQueryExecPlanTree();
        if (node instanceof NativeQueryNode) {
            String script;
            if (scriptObj.has(CUSTOM_SCRIPT)) {
                script = scriptObj.getString(CUSTOM_SCRIPT);
            } else {
                script = scriptObj.getString("script");
            }
            ((NativeQueryNode) node).setNativeQueryString(script);
        } else if (node instanceof OperatorNode) {
            iterSetScripts((OperatorNode) node, scriptObj.getJSONArray("children"));
        }
    }

    static void iterSetScripts(OperatorNode parent, JSONArray array) throws Exception {
        int count = 0;
        for (QueryExecutionPlanNode child : (List<QueryExecutionPlanNode>) (List) parent.getChildren()) {
            JSONObject scriptObj = array.getJSONObject(count);
            if (child instanceof NativeQueryNode) {
                String script;
                if (scriptObj.has(CUSTOM_SCRIPT)) {
                    script = scriptObj.getString(CUSTOM_SCRIPT);
                } else {
                    script = scriptObj.getString("script");
                }
                ((NativeQueryNode) child).setNativeQueryString(script);
            } else if (child instanceof OperatorNode) {
                iterSetScripts((OperatorNode) child, scriptObj.getJSONArray("children"));
            }
            count++;
        }
    }

    public static boolean isCustomSql(QueryExecutionPlan queryPlan) {
        if (queryPlan == null) {
            return false;
        }
        TreeIterator<EObject> iter = queryPlan.eAllContents();
        while (iter.hasNext()) {
            EObject object = (EObject) iter.next();
            if ((object instanceof NativeQueryNode) && ((NativeQueryNode) object).isCustom()) {
                return true;
            }
        }
        return false;
    }

    public static int getFluxCount(QueryExecutionPlan queryPlan) throws JSONException {
        JSONObject scriptObj = buildScripts(queryPlan);
        if (scriptObj.has("children")) {
            return scriptObj.getJSONArray("children").length();
        }
        return 1;
    }

    public static void updateQueryProperties(IContext ctx, DataProvider dp, List<DataProvider> dps, JSONObject dpProperties) throws Exception {
        DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class, ctx);
        RemoteDataProviderService remoteDpService = (RemoteDataProviderService) Core.getService(DataProviderContextualService.class, ctx);
        QuerySpec querySpec = dataProviderService.getQuerySpec(dp);
        QueryParameters qparams = querySpec.getQueryParameters();
        int qRowsRetrieved;
        if (dpProperties.has(MAX_ROWS_RETRIEVED)) {
            qparams.getMaxRowsRetrievedProperty().setActivated(dpProperties.getBoolean(MAX_ROWS_RETRIEVED));
            qRowsRetrieved = 0;
            if (dpProperties.has(MAX_ROWS_RETRIEVED_VALUE)) {
                qRowsRetrieved = dpProperties.getInt(MAX_ROWS_RETRIEVED_VALUE);
            }
            qparams.getMaxRowsRetrievedProperty().setValue(qRowsRetrieved);
        }
        if (dpProperties.has(MAX_RETRIEVAL_TIME)) {
            qparams.getMaxRetrievalTimeInSecondsProperty().setActivated(dpProperties.getBoolean(MAX_RETRIEVAL_TIME));
            qRowsRetrieved = 0;
            if (dpProperties.has(MAX_RETRIEVAL_TIME_INPUT)) {
                qRowsRetrieved = dpProperties.getInt(MAX_RETRIEVAL_TIME_INPUT);
            }
            qparams.getMaxRetrievalTimeInSecondsProperty().setValue(qRowsRetrieved);
        }
        SamplingMode sMode;
        if (dpProperties.has("sampleResultSet")) {
            if (!dpProperties.getBoolean("sampleResultSet")) {
                sMode = SamplingMode.NONE;
            } else if (!dpProperties.has("sampleFixed") || !dpProperties.getBoolean("sampleFixed")) {
                sMode = SamplingMode.RANDOM;
            } else {
                sMode = SamplingMode.RANDOM_AND_REPEATABLE;
            }
            qparams.setSamplingMode(sMode);
            qRowsRetrieved = 0;
            if (dpProperties.has("sampleSizeInput")) {
                qRowsRetrieved = dpProperties.getInt("sampleSizeInput");
            }
            qparams.setSampleSize(qRowsRetrieved);
        }
        if (dpProperties.has("duplicateRows")) {
            qparams.getDuplicatedRowsProperty().setValue(dpProperties.getBoolean("duplicateRows"));
            qparams.getDuplicatedRowsProperty().setActivated(dpProperties.getBoolean("duplicateRows"));
        }
        if (dpProperties.has("removeEmptyRows")) {
            qparams.getRemoveEmptyRowsProperty().setValue(dpProperties.getBoolean("removeEmptyRows"));
            qparams.getRemoveEmptyRowsProperty().setActivated(dpProperties.getBoolean("removeEmptyRows"));
        }
        if (dpProperties.has("deleteTrailingBlanks")) {
            qparams.getRightTrim().setValue(dpProperties.getBoolean("deleteTrailingBlanks"));
            qparams.getRightTrim().setActivated(dpProperties.getBoolean("deleteTrailingBlanks"));
        }
        if (dpProperties.has("queryStripping")) {
            if (qparams.getStripQueryProperty() == null) {
                qparams.setStripQueryProperty(QueryspecFactory.eINSTANCE.createBooleanQueryProperty());
            }
            if (qparams.getStripQueryProperty() != null) {
                qparams.getStripQueryProperty().setValue(dpProperties.getBoolean("queryStripping"));
                qparams.getStripQueryProperty().setActivated(dpProperties.getBoolean("queryStripping"));
            }
        }
        if (dpProperties.has("resetContextOnRefresh")) {
            qparams.getResetContextOnRefreshProperty().setValue(dpProperties.getBoolean("resetContextOnRefresh"));
            qparams.getResetContextOnRefreshProperty().setActivated(dpProperties.getBoolean("resetContextOnRefresh"));
        }
        if (dpProperties.has("allowOtherUserToEditQuery")) {
            updateIsAllowOtherUserToEditQuery(ctx, dps, dpProperties.getBoolean("allowOtherUserToEditQuery"));
        }
        if (dpProperties.has("refreshable")) {
            DPEditOptions options = remoteDpService.getEditOptions(dp);
            if (options != null) {
                options.setRefreshable(dpProperties.getBoolean("refreshable"));
            }
            remoteDpService.setEditOptions(dp, options);
        }
        dataProviderService.setQuerySpec(dp, querySpec);
    }

    public static void updateIsAllowOtherUserToEditQuery(IContext ctx, List<DataProvider> dps, boolean value) throws Exception {
        DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class, ctx);
        for (DataProvider dp : dps) {
            QuerySpec querySpec = dataProviderService.getQuerySpec(dp);
            try {
                QueryParameters qp = querySpec.getQueryParameters();
                qp.getAllowOtherUserToEditQueryProperty().setValue(value);
                qp.getAllowOtherUserToEditQueryProperty().setActivated(value);
            } catch (Exception e) {
                throw new Exception("updateIsAllowOtherUserToEditQuery");
            }
        }
    }

    public static boolean isCancelQuery(ViewerInstance vi) {
        boolean isCancel = false;
        String msgCancel = vi.getActionState();
        if (msgCancel != null && msgCancel.equals("cancel")) {
            isCancel = true;
            vi.setActionState("ALIVE");
        }
        return isCancel;
    }

    public static JSONObject getJsSapVar(JSONArray aVar, String id) throws Exception {
        JSONObject jObj = null;
        int size = aVar.length();
        for (int i = 0; i < size; i++) {
            jObj = (JSONObject) aVar.get(i);
            if (id.equals(jObj.getString("id"))) {
                return jObj;
            }
        }
        return null;
    }

    public static List<Answer> getSapBwVariableAnswerList(List<Parameter> parameters, String jsonSapVariables, PromptHelper helper) throws Exception {
        List<Answer> result = null;
        if (jsonSapVariables != null && parameters.size() != 0) {
            JSONArray lSapVariables = new JSONArray(jsonSapVariables);
            result = new ArrayList<Answer>();
            List<Answer> answersTmp = new ArrayList<Answer>();
            for (Parameter parameter : parameters) {
                if ((parameter instanceof PromptParameter) && !((PromptParameter) parameter).isVariable()) {
                    continue;
                }
                answersTmp.clear();
                JSONObject jsVar = getJsSapVar(lSapVariables, parameter.getIdentifier());
                if (jsVar != null) {
                    boolean isKeyDate = jsVar.optBoolean(SAP_KEYDATE);
                    JSONArray values = null;
                    if (isKeyDate) {
                        if (jsVar.getBoolean(SAP_LAST_AVAILABLE)) {
                            // last available key date: answer with the current date
                            Date today = new Date();
                            String keyDate = helper.getLocaleFormattings().formatDateTime(today);
                            values = new JSONArray();
                            JSONObject varKeyDate = new JSONObject();
                            varKeyDate.put("caption", keyDate);
                            values.put(varKeyDate);
                        } else {
                            values = jsVar.getJSONArray(VALUES);
                        }
                    } else {
                        values = jsVar.getJSONArray(VALUES);
                    }
                    if (values != null && (values.length() != 0 || (values.length() == 0 && parameter.getAnswerInformation().getSelectionType() == SelectionType.SKIPPED))) {
                        helper.addParameterAnswers(parameter, values, answersTmp);
                        Answer lAnswer = (Answer) answersTmp.get(0);
                        if (lAnswer != null) {
                            lAnswer.setDefinitive(jsVar.optBoolean("isDefinitive"));
                            result.add(lAnswer);
                        }
                    }
                }
            }
            if (result.size() <= 0) {
                result = null;
            }
        }
        return result;
    }

    public static DataSource getDataSource(HashMap<String, DataSource> dsList, DataProvider dp, DataProviderService dataProviderService, IContext ctx) {
        String dspKey = dp.getDataSourceHeader().getKey();
        DataSource ds = null;
        if (!(dsList == null || dsList.size() == 0)) {
            ds = (DataSource) dsList.get(dspKey);
            if (ds != null) {
                return ds;
            }
        }
        if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
            ds = ((DataProviderService) Core.getService(CustomDPContextualService.class, ctx)).getDataSource(dp);
        } else {
            ds = dataProviderService.getDataSource(dp);
        }
        if (dsList != null) {
            dsList.put(dspKey, ds);
        }
        return ds;
    }

    private void addSetCondition(BOQuery boquery, ConditionOperatorNode logicOperator, JSONObject conditionsObj, DataSource ds) throws JSONException {
        JSONObject setObj = conditionsObj.getJSONObject(SET);
        BusinessSetAlias businessSet = (BusinessSetAlias) ds.getDataSourceElement(conditionsObj.getString("Uuid"));
        SetComparisonCondition setCondition = QuerySpecFactoryHelper.addSetComparisonConditionNode(boquery, logicOperator);
        SetOperand setOperand = OperandFactory.createSetOperand(setCondition);
        setCondition.setItemIdentifier(businessSet.getBusinessSet().getSubjectBusinessObject().getIdentifier());
        setCondition.setBusinessSetAliasIdentifier(businessSet.getIdentifier());
        setCondition.setItemName(businessSet.getName());
        setCondition.setComparisonOperator(ComparisonOperator.IN_LIST);
        setCondition.getOperands().add(setOperand);
        SetOperator setOp = SetOperator.getByName(setObj.getString("setOperator"));
        setOperand.setSetOperator(setOp);
        ComparisonOperator compOp = ComparisonOperator.getByName(setObj.optString("operator", "InList"));
        setOperand.setComparisonOperator(compOp);
        if (setOp == SetOperator.MEMBERS_AT) {
            setOperand.getPeriodFirstDates().clear();
            setOperand.getPeriodSecondDates().clear();
            JSONObject period = getSetOperand(setObj, 0);
            setOperand.getPeriodFirstDates().addAll(safeList(period, "start"));
            setOperand.getPeriodSecondDates().addAll(safeList(period, "end"));
        } else if (setOp != SetOperator.MEMBERS) {
            JSONObject date = getSetOperand(setObj, 0);
            List<Date> values = safeList(date, "selected");
            if (CONSTANT.equals(date.getString("filterType"))) {
                if (!values.isEmpty()) {
                    setOperand.setConstantFirstDate((Date) values.get(0));
                }
            } else {
                setOperand.getPeriodFirstDates().clear();
                setOperand.getPeriodFirstDates().addAll(values);
                setOperand.setConstantFirstDate(null);
            }
        }
        if (compOp == ComparisonOperator.BETWEEN || compOp == ComparisonOperator.NOT_BETWEEN) {
            JSONObject date = getSetOperand(setObj, 1);
            List<Date> values = safeList(date, "selected");
            if (CONSTANT.equals(date.getString("filterType"))) {
                if (!values.isEmpty()) {
                    setOperand.setConstantSecondDate((Date) values.get(0));
                }
            } else {
                setOperand.getPeriodSecondDates().clear();
                setOperand.getPeriodSecondDates().addAll(values);
                setOperand.setConstantSecondDate(null);
            }
        }
    }

    private SetComparisonCondition addSetComparisonCondition(BOQuery boquery, ConditionOperatorNode logicOperator, JSONObject jsCondition, DataSource ds) throws JSONException {
        JSONObject jsSet = jsCondition.getJSONObject(SET);
        BusinessSetAlias businessSet = (BusinessSetAlias) ds.getDataSourceElement(jsCondition.getString("Uuid"));
        SetComparisonCondition setCondition = QuerySpecFactoryHelper.addSetComparisonConditionNode(boquery, logicOperator);
        SetOperand setOperand = OperandFactory.createSetOperand(setCondition);
        setCondition.setItemIdentifier(businessSet.getBusinessSet().getSubjectBusinessObject().getIdentifier());
        setCondition.setBusinessSetAliasIdentifier(businessSet.getIdentifier());
        setCondition.setItemName(businessSet.getName());
        setCondition.setComparisonOperator(ComparisonOperator.IN_LIST);
        JSONObject jsSetOperand = jsSet.getJSONObject(SET_OPERAND);
        String jsSetOperator = null;
        if (jsSetOperand != null) {
            jsSetOperator = jsSetOperand.getString("setOperator");
        }
        String setOperator = jsSetOperator != null ? jsSetOperator : SetOperator.MEMBERS_AT.getLiteral();
        String comparisonOperator = null;
        if (jsSetOperand != null) {
            comparisonOperator = jsSetOperand.getString("operator");
        }
        ComparisonOperator compOp = ComparisonOperator.getByName(comparisonOperator != null ? comparisonOperator : ComparisonOperator.IN_LIST.getLiteral());
        setOperand.setSetOperator(SetOperator.getByName(setOperator));
        setOperand.setComparisonOperator(compOp);
        return setCondition;
    }

    private JSONObject getSetOperand(JSONObject set, int index) throws JSONException {
        return set.getJSONArray("operands").getJSONObject(index);
    }

    private List<Date> safeList(JSONObject jOperand, String key) throws JSONException {
        List<Date> result = new ArrayList<Date>();
        JSONArray dateArray = jOperand.getJSONArray(key);
        for (int i = 0; i < dateArray.length(); i++) {
            JSONObject jsDate = dateArray.getJSONObject(i);
            long epoch = jsDate.optLong("epoch", 0);
            if (epoch != 0) {
                Date date = new Date();
                date.setTime(epoch);
                result.add(date);
            } else {
                try {
                    result.add(getLocaleFormattings().parseDate(jsDate.getString("text")));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        if (this._dsList != null) {
            this._dsList.clear();
        }
        this._dsList = null;
        super.finalize();
    }
}
