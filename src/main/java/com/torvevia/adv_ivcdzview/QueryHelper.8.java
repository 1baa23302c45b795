package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.customdatasourceinfo.CustomDataSourceInfo;
import com.sap.sl.cdp.dataprovider.CDPQueryProperties;
import com.sap.sl.cdp.dataprovider.CustomDPEditOptions;
import com.sap.sl.cdp.dataprovider.CustomDataProviderState;
import com.sap.sl.cdp.services.CustomDPContextualService;
import com.sap.sl.cdp.services.CustomDataProviderService;
import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceHeader;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.parameter.ContextParameter;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.OperatorNode;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryexecutionplan.QueryExecutionPlanNode;
import com.sap.sl.queryspec.IntQueryProperty;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperator;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.sl.sdk.dataprovider.service.RemoteDataProviderService;
import com.sap.sl.workspace.Workspace;
import com.sap.webi.client.toolkit.prompts.Parameters;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class QueryHelper {
	private static boolean _dumpQuerySpec = false;
	private HashMap<String, DataSource> _dsList;

	public void buildJsSubQueryFromQueryTreeNode(IContext context, DataProvider dp, QueryTreeNode node, JSONObject json, JSONObject jsonIndex, IDocumentInstance document) throws Exception {
		if (node instanceof QueryDataNode) {

			json.put("type", 0);
			// This is leaf node

			QueryDataNode dataNode = (QueryDataNode) node;

			// get the queries and pass them into target json
			buildJsSubQueryFromBOQuery(dataNode.getBOQuery(), context, dp, json, jsonIndex, document);

		} else if (node instanceof QueryOperatorNode) {

			QueryOperatorNode opNode = (QueryOperatorNode) node;
			QueryOperator queryOp = opNode.getQueryOperator();

			if (queryOp == QueryOperator.UNION) {
				json.put("type", 1);
			} else if (queryOp == QueryOperator.MINUS) {
				json.put("type", 2);
			} else if (queryOp == QueryOperator.INTERSECT) {
				json.put("type", 3);
			}

			List children = opNode.getChildren();

			JSONArray items = new JSONArray();
			json.put("items", items);

			for (QueryTreeNode current : (List<QueryTreeNode>) children) {
				JSONObject subJson = new JSONObject();
				buildJsSubQueryFromQueryTreeNode(context, dp, current, subJson, jsonIndex, document);

				items.put(subJson);
			}
		}
	}

	public static DataSourceType getDataSourceType(DataSource ds) {
		DataSourceHeader dsh = ds.getHeader();

		return dsh.getDataSourceInfo().getDataSourceType();
	}

	private String getDataSourceSubType(DataSourceHeader dsh) {
		return dsh.getDataSourceInfo().getDataSourceSubType();
	}

	public static String getDataSourceName(DataSourceHeader dsh) {
		String name = dsh.getLongName();
		String name3 = dsh.getName();

		if (dsh.getDataSourceInfo().getDataSourceType() == DataSourceType.DIRECT_ACCESS) {
			String name2 = dsh.getDescription();

			if (name2 != null && name2.length() > 0) {
				name = name2;
			} else if (name != null && name.length() > 0) {
				// keep the long name
			} else {
				name = name3;
			}

		} else {
			if (name3 != null && name3.length() > 0) {
				name = name3;
			}
		}

		return name;
	}

	@SuppressWarnings("restriction")
	public void buildJsSubQuery(IContext context, DataProvider dp, QueryTreeNode qtRoot, JSONObject json, IDocumentInstance document) throws JSONException, UniverseGenerationException {
		try {
			// fill json object and pass to client for JS process
			json.put("name", dp.getName());
			JSONObject outline = new JSONObject();

			String qpDPId = (String) dp.getID();
			outline.put("qpDPId", qpDPId);
			json.put("qpDPId", qpDPId);

			DataProviderService dps = null;
			boolean isCustomDataProvider = false;

			// Excel, text and free-hand SQL data sources use the custom data provider service
			if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL ||
					dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
				dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
				isCustomDataProvider = true;
			} else {
				// use the standard service for all other data sources
				dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
			}

			if (_dumpQuerySpec) {
				dumpQuerySpec(dps.getQuerySpec(dp), "", false);
			}

			DataSource ds = null;
			try {
				ds = QueryHelper.getDataSource(_dsList, dp, dps, context);
			} catch (Exception e) {
				throw new UniverseGenerationException(e.getMessage(), e.getCause());
			}

			DataSourceHeader dsh = ds.getHeader();
			String name = "";
			if (isCustomDataProvider && (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT)) {
				// In such case just make sure that we are using the original DataSource Name and not renaming it
				CustomDataSourceInfo customDataSourceInfo = (CustomDataSourceInfo) dsh.getDataSourceInfo();

				name = (String) customDataSourceInfo.getDsParameters().get("ds.custom.reservedkey1");
			} else {
				name = QueryHelper.getDataSourceName(dsh);
			}
			outline.put("outlineName", name);

			DataSourceType dataSourceType = QueryHelper.getDataSourceType(ds);
			int type = 0;
			int subType = -1;

			if (dataSourceType == DataSourceType.QT) {
				type = 0;
			} else if (dataSourceType == DataSourceType.DSL) {
				String dataSourceSubType = getDataSourceSubType(dsh);
				if ("BICS_AUTHORED_UNIVERSE".equals(dataSourceSubType)) {
					type = 1;
					subType = 5;
				} else {
					type = 1;
				}
			} else if (dataSourceType == DataSourceType.DIRECT_ACCESS) {
				String dataSourceSubType = getDataSourceSubType(dsh);
				if ("DirectOlapAccess".equals(dataSourceSubType)) {
					type = 9;
				} else {
					type = 2;
				}
			} else if (dataSourceType == DataSourceType.OPEN) {
				type = 9;
			} else if (dataSourceType == DataSourceType.PQUERY) {
				type = 3;
			} else if (dataSourceType == DataSourceType.TXT) {
				type = 4;
			} else if (dataSourceType == DataSourceType.EXT) {
				type = 6;
			} else if (dataSourceType == DataSourceType.XLS) {
				type = 5;
			} else if (dataSourceType == DataSourceType.FHSQL) {
				type = 7;
			}

			outline.put("dataSourceType", type);
			if (subType != -1) {
				outline.put("dataSourceSubType", subType);
			}

			json.put("outline", outline);

			JSONObject jsonIndex = new JSONObject();
			jsonIndex.put("index", 0);
			buildJsSubQueryFromQueryTreeNode(context, dp, qtRoot, json, jsonIndex, document);

			ds = null;
			dps = null;
		} catch (Exception e) {
			if (e instanceof UniverseGenerationException) {
				throw new UniverseGenerationException(e.getMessage(), e.getCause());
			} else {
				// report the error in the query instead of failing
				json.put("errorMsg", e.getLocalizedMessage());
			}
		}
	}

	public static void builJsSubQueryProperties(IContext context, DataProvider dp, JSONObject json) throws JSONException {
		builJsSubQueryProperties(context, dp, json, null);
	}

	public static void builJsSubQueryProperties(IContext context, DataProvider dp, JSONObject json, HashMap<String, DataSource> _dsList) throws JSONException {
		JSONObject jsonProperties = new JSONObject();

		// maximum of rows to retrieve
		boolean isMaxRowsRetrieved = false;
		int maxRowsRetrievedValue = 0;

		// Maximum time to retrieve
		boolean isMaxRetrievalTimeInSeconds = false;
		int maxRetrievalTimeInSecondsValue = 0;

		// extract the sampling
		boolean isSetSampleFixed = false;
		boolean isSetSampleSize = false;
		int sampleSizeValue = 0;

		// isEnableQueryStripping
		boolean isEnableQueryStripping = false;

		// isDuplicateRows
		boolean isDuplicateRows = false;

		// isRetrieveEmptyRows
		boolean isRetrieveEmptyRows = false;

		// isDeleteTrailingBlanks
		boolean isDeleteTrailingBlanks = false;

		// isResetContextOnRefresh
		boolean isResetContextOnRefresh = false;

		// is DP refreshable ?
		boolean isRefreshable = true;

		DataProviderService dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
		RemoteDataProviderService rdps = (RemoteDataProviderService) Core.getService(DataProviderContextualService.class, context);

		QuerySpec querySpec = dps.getQuerySpec(dp);
		DataSource ds = QueryHelper.getDataSource(_dsList, dp, dps, context);

		QueryParameters qp = querySpec.getQueryParameters();

		// QP limit
		IntQueryProperty qp_maxRows = qp.getMaxRowsRetrievedProperty();
		isMaxRowsRetrieved = qp_maxRows.isActivated();
		maxRowsRetrievedValue = qp_maxRows.getValue();
		if (maxRowsRetrievedValue <= 0 && isMaxRowsRetrieved == false) {
			int defaultLimit = ds.getMaxRowsRetrieved();
			if (defaultLimit <= 0) {
				// default limit when the data source defines none
				maxRowsRetrievedValue = 5000;
			} else {
				maxRowsRetrievedValue = defaultLimit;
			}
		}

		// QP limit time
		IntQueryProperty qp_maxTime = qp.getMaxRetrievalTimeInSecondsProperty();
		isMaxRetrievalTimeInSeconds = qp_maxTime.isActivated();
		maxRetrievalTimeInSecondsValue = qp_maxTime.getValue();

		if (maxRetrievalTimeInSecondsValue <= 0) {
			int defaultTime = ds.getMaxRetrievalTime();
			if (defaultTime <= 0) {
				maxRetrievalTimeInSecondsValue = 600;
			} else {
				maxRetrievalTimeInSecondsValue = defaultTime;
			}
		}

		// QP sampling
		SamplingMode sm = qp.getSamplingMode();
		if (sm.equals(SamplingMode.RANDOM_AND_REPEATABLE)) {
			isSetSampleFixed = true;
			isSetSampleSize = true;
		} else if (sm.equals(SamplingMode.RANDOM)) {
			isSetSampleFixed = false;
			isSetSampleSize = true;
		}

		sampleSizeValue = qp.getSampleSize();
		if (sampleSizeValue <= 0) {
			sampleSizeValue = 500;
		}

		isEnableQueryStripping = qp.getStripQueryProperty() != null ? qp.getStripQueryProperty().isActivated() : false;
		isDuplicateRows = qp.getDuplicatedRowsProperty().isValue();
		isRetrieveEmptyRows = qp.getRemoveEmptyRowsProperty().isValue() ? false : true;
		isDeleteTrailingBlanks = qp.getRightTrim().isActivated();
		isResetContextOnRefresh = qp.getResetContextOnRefreshProperty().isValue();

		DPEditOptions ep = rdps.getEditOptions(dp);
		isRefreshable = ep.isRefreshable();

		// fill the properties
		jsonProperties.put("isMaxRowsRetrieved", isMaxRowsRetrieved);
		jsonProperties.put("maxRowsRetrievedValue", maxRowsRetrievedValue);

		jsonProperties.put("isMaxRetrievalTimeInSeconds", isMaxRetrievalTimeInSeconds);
		jsonProperties.put("maxRetrievalTimeInSeconds", maxRetrievalTimeInSecondsValue);

		jsonProperties.put("isSetSampleFixed", isSetSampleFixed);
		jsonProperties.put("isSetSampleSize", isSetSampleSize);
		jsonProperties.put("sampleSize", sampleSizeValue);

		jsonProperties.put("isEnableQueryStripping", isEnableQueryStripping);
		jsonProperties.put("isDuplicateRows", isDuplicateRows);
		jsonProperties.put("isRetrieveEmptyRows", isRetrieveEmptyRows);
		jsonProperties.put("isDeleteTrailingBlanks", isDeleteTrailingBlanks);
		jsonProperties.put("isResetContextOnRefresh", isResetContextOnRefresh);

		jsonProperties.put("isRefreshable", isRefreshable);

		// attach to the query
		json.put("properties", jsonProperties);
	}

	public static boolean isDPRefreshable(IContext context, DataProvider dp) {
		boolean isRefreshable = true;

		RemoteDataProviderService rdps = (RemoteDataProviderService) Core.getService(DataProviderContextualService.class, context);

		DPEditOptions ep = null;
		try {
			ep = rdps.getEditOptions(dp);
		} catch (Exception e) {

		}
		if (ep != null) {
			isRefreshable = ep.isRefreshable();
		}

		return isRefreshable;
	}

	@SuppressWarnings("restriction")
	public boolean isCDPRefreshable(DataProviderService dps, DataProvider dp) {
		boolean isRefreshable = true;
		CustomDataProviderService cdps = (CustomDataProviderService) dps;

		CustomDPEditOptions ep = null;
		CDPQueryProperties cdpqps = null;
		try {
			// first try to get from  query property
			cdpqps = cdps.getQueryProperties(dp, CustomDataProviderState.Existing);
		} catch (Exception e)  {

		}
		if (cdpqps != null) {
			ep  = cdpqps.getDpEditOptions();
		}

		// if cannot get from QueryProperty, try the old way
		if (ep == null) {
			try {
				ep = cdps.getDPEditOptions(dp, CustomDataProviderState.Existing);
			} catch (Exception e)  {

			}
		}

		if (ep != null) {
			isRefreshable = ep.isRefreshable();
		}
		return isRefreshable;
	}

	public boolean isMaxRowMode(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// QP limit
		int maxRowsRetrievedValue = 0;

		IntQueryProperty qp_maxRows = qp.getMaxRowsRetrievedProperty();
		if (qp_maxRows != null) {
			if (qp_maxRows.isActivated()) {
				maxRowsRetrievedValue = qp_maxRows.getValue();
			}

		}

		// check if we may use MaxRow mode
		if (qp_maxRows != null) {
			if (qp_maxRows.isActivated()) {
				return true;
			}
		}
		return false;

	}

	public int getMaxRow(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// QP limit
		int maxRowsRetrievedValue = 0;

		IntQueryProperty qp_maxRows = qp.getMaxRowsRetrievedProperty();
		if (qp_maxRows != null) {
			if (qp_maxRows.isActivated()) {
				maxRowsRetrievedValue = qp_maxRows.getValue();
			}

		}

		return maxRowsRetrievedValue;
	}

	public boolean isMaxTimeMode(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// Maximum time to retrieve
		int maxRetrievalTimeInSecondsValue = 0;

		// QP limit time
		IntQueryProperty qp_maxTime = qp.getMaxRetrievalTimeInSecondsProperty();
		if (qp_maxTime != null) {
			if (qp_maxTime.isActivated()) {
				maxRetrievalTimeInSecondsValue = qp_maxTime.getValue();
			}
		}

		if (qp_maxTime != null) {
			if (qp_maxTime.isActivated()) {
				return true;
			}
		}
		return false;

	}

	public int getMaxTime(DataProviderService dps, DataProvider dp) {
		CustomDataProviderService cdps = (CustomDataProviderService) dps;
		QueryParameters qp = cdps.getQueryParameters(dp);

		// Maximum time to retrieve
		int maxRetrievalTimeInSecondsValue = 0;

		// QP limit time
		IntQueryProperty qp_maxTime = qp.getMaxRetrievalTimeInSecondsProperty();
		if (qp_maxTime != null) {
			if (qp_maxTime.isActivated()) {
				maxRetrievalTimeInSecondsValue = qp_maxTime.getValue();
			}
		}

		return maxRetrievalTimeInSecondsValue;

	}

	public JSONObject buildJsQuery(IContext context, IDocumentInstance document, DataProvider dp) throws JSONException, UniverseGenerationException {
		JSONObject json = new JSONObject();

		DataProviderService dps = null;

		// Excel and text data sources use the custom data provider service
		if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("cdpRefreshable", isCDPRefreshable(dps, dp));
		} else if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL){
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("fhsqlRefreshable", isCDPRefreshable(dps, dp));
			boolean isMaxRowMode = isMaxRowMode(dps, dp);
			json.put("maxRowMode", isMaxRowMode);
			if (isMaxRowMode)
				json.put("maxRows", getMaxRow(dps, dp));
			boolean isMaxTimeMode = isMaxTimeMode(dps, dp);
			json.put("maxTimeMode", isMaxTimeMode);
			if (isMaxTimeMode)
				json.put("maxTimes", getMaxTime(dps, dp));
		} else {
			// use the standard service for all other data sources
			dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
		}

		buildJsSubQuery(context, dp, dps.getQuerySpec(dp).getQueriesTree(), json, document);

		return json;
	}

	public void buildJsQuery(IContext context, IDocumentInstance document, DataProvider dp, JSONObject json) throws JSONException, UniverseGenerationException {
		DataProviderService dps = null;

		// Excel and text data sources use the custom data provider service
		if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT) {
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("cdpRefreshable", isCDPRefreshable(dps, dp));
		} else if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL){
			dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
			json.put("fhsqlRefreshable", isCDPRefreshable(dps, dp));
			boolean isMaxRowMode = isMaxRowMode(dps, dp);
			json.put("maxRowMode", isMaxRowMode);
			if (isMaxRowMode)
				json.put("maxRows", getMaxRow(dps, dp));
			boolean isMaxTimeMode = isMaxTimeMode(dps, dp);
			json.put("maxTimeMode", isMaxTimeMode);
			if (isMaxTimeMode)
				json.put("maxTimes", getMaxTime(dps, dp));
		} else {
			// use the standard service for all other data sources
			dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);
		}

		buildJsSubQuery(context, dp, dps.getQuerySpec(dp).getQueriesTree(), json, document);
	}

	public JSONObject buildJsQuery(IContext context, IDocumentInstance document, DataProvider dp, QuerySpec qs) throws JSONException, UniverseGenerationException {
		JSONObject json = new JSONObject();

		buildJsSubQuery(context, dp, qs.getQueriesTree(), json, document);

		return json;
	}

	public JSONArray buildJsQueries(IContext context, IDocumentInstance document, List<DataProvider> allDps) throws JSONException, UniverseGenerationException {
		JSONArray queries = new JSONArray();

		_dsList = new HashMap<String, DataSource>();
		for (DataProvider aDp : allDps) {
			JSONObject json = buildJsQuery(context, document, aDp);
			queries.put(json);
		}

		_dsList.clear();
		_dsList = null;

		return queries;
	}

	public void buildJsQueries(IContext context, IDocumentInstance document, List<DataProvider> allDps, JSONArray queries) throws JSONException, UniverseGenerationException {
		UniverseGenerationException finalException = null;

		_dsList = new HashMap<String, DataSource>();
		for (DataProvider aDp : allDps) {
			JSONObject json = new JSONObject();

			try {
				buildJsQuery(context, document, aDp, json);
				queries.put(json);
			} catch (Exception e) {
				finalException = new UniverseGenerationException(e.getMessage(), e.getCause());
				json.put("errorMsg", e.getLocalizedMessage());
				// put the json object in any case so the error reaches the client
				queries.put(json);
			}
		}

		_dsList.clear();
		_dsList = null;

		if (finalException != null) {
			throw finalException;
		}
	}

	public JSONArray buildJsQueries(IContext context, IDocumentInstance document, List<DataProvider> allDps, QuerySpec qs) throws JSONException, UniverseGenerationException {
		JSONArray queries = new JSONArray();

		for (DataProvider aDp : allDps) {
			JSONObject json = buildJsQuery(context, document, aDp, qs);
			queries.put(json);
		}

		return queries;
	}

	public static ContextParameter getContextParameterByIdName(List<Parameter> parameters, String id, String name) {
		for (Parameter parameter : parameters) {
			if (parameter instanceof ContextParameter && parameter.getIdentifier().equalsIgnoreCase(id) && parameter.getName().equalsIgnoreCase(name)) {
				return (ContextParameter) parameter;
			}
		}
		return null;
	}

	public static String getRedirectOnParameters(RequestWrapper rw, List<Parameter> neededParameters, String paramName) throws Exception {
		String redirectToPage = null;
		if (neededParameters.size() > 0) {

			if (Parameters.getContextParameters(neededParameters).size() > 0) {
				rw.setQueryParameter(paramName, "yes");
				rw.setQueryParameter("iReportID", "0");
				// redirect to the context prompts page
				redirectToPage = "getContextsInfos.jsp";
			} else {
				if (Parameters.getNonContextParameters(neededParameters).size() > 0) {
					rw.setQueryParameter(paramName, "yes");
					rw.setQueryParameter("domHome", ".parent");
					// redirect to the normal prompts page
					redirectToPage = "getPrompts.jsp";
				}
			}
		}
		return redirectToPage;
	}

	public static String getPreviewRedirectOnParameters(RequestWrapper rw, IContext context, DataProvider dp) throws Exception {
		return getRedirectOnParameters(rw, DSLServicesHelper.getParameterService(context).getNeededParameters(dp), "fromQPPreview");
	}

	public static String getRunQueriesRedirectOnParameters(RequestWrapper rw, IContext context, Workspace ws) throws Exception {
		return getRedirectOnParameters(rw, DSLServicesHelper.getParameterService(context).getNeededParameters(ws), "fromRunQuery");
	}

	public static QueryExecutionPlan getQueryExecutionPlan(DataProviderService pDPService, DataProvider pDataProvider, boolean optimised) throws Exception {
		QueryExecutionPlan qep = null;
		boolean bError = false;

		try {
			qep = pDPService.getQueryExecutionPlan(pDataProvider, optimised);
		} catch (Exception e) {
			bError = true;
		}

		if (qep == null || bError) {
			qep = pDPService.getQueryExecutionPlan(pDataProvider, false);
		}

		return qep;
	}

	public static JSONObject buildScripts(QueryExecutionPlan qep) throws JSONException {
		JSONObject json = new JSONObject();

		if (qep == null) {
			return json;
		}

		QueryExecutionPlanNode qepn = qep.getQueryExecPlanTree();
		if (qepn instanceof NativeQueryNode) {
			NativeQueryNode nqn = (NativeQueryNode) qepn;
			json.put("script", nqn.getNativeQueryString());
		} else if (qepn instanceof OperatorNode) {
			OperatorNode on = (OperatorNode) qepn;

			json.put("node", on.getOperatorType().getName());
			iterScripts(on, json);
		}

		return json;
	}

	static JSONArray iterScripts(OperatorNode onParent, JSONObject jsonParent) throws JSONException {
		JSONArray children = new JSONArray();

		Iterator<QueryExecutionPlanNode> it = ((List<QueryExecutionPlanNode>) (List) onParent.getChildren()).iterator();

		while (it.hasNext()) {
			JSONObject child = new JSONObject();
			QueryExecutionPlanNode qepn = it.next();

			if (qepn instanceof NativeQueryNode) {
				NativeQueryNode nqn = (NativeQueryNode) qepn;
				child.put("script", nqn.getNativeQueryString());
				children.put(child);
			} else if (qepn instanceof OperatorNode) {
				OperatorNode on = (OperatorNode) qepn;
				child.put("node", on.getOperatorType().getName());
				iterScripts(on, child);
				children.put(child);
			}

			jsonParent.put("children", children);
		}

		return children;
	}
}
