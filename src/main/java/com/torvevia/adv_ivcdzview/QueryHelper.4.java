package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.cdp.customdatasource.CustomDataSourceObjectFactory;
import com.sap.sl.cdp.services.CustomDPContextualService;
import com.sap.sl.cdp.services.CustomDataProviderService;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.datasource.AggregationFunction;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.ObjectType;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.queryspec.AnalyticalFunction;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.Condition;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConditionType;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.IntQueryProperty;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperator;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.QueryspecFactory;
import com.sap.sl.queryspec.RankCondition;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.serialization.QuerySpecSerializer;
import com.sap.sl.queryspec.util.factories.BoQueryFactory;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.sl.sdk.workspace.service.WorkspaceContextualService;
import com.sap.sl.workspace.service.WorkspaceService;
import com.sap.webi.client.toolkit.reporting.ReportDictionaryHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryHelper {

	private HashMap<String, DataSource> _dsList;
	
	private static boolean _dumpQuerySpec = false;
	
	public QueryTreeNode buildBOQuery( DataSource  dataSource, 
			 						   QuerySpec   querySpec,
			                           QueryOperatorNode parentNode,
			                           JSONObject    jsonQueryObj,
			                           String      defaultQueryName,
			                           List<Condition> readOnlyFilters) throws Exception{

		
		BOQuery boQuery = BoQueryFactory.createBoQuery( querySpec ); // create bo query and attach to query nodes;
		boQuery.setName(defaultQueryName);
		
		addResultObjsInBOQuery(dataSource, boQuery, jsonQueryObj.getJSONArray("resultObjArr"));

		if( true == jsonQueryObj.has("filter"))
		{
			// add complex filter
			addConditionsInBOQuery(boQuery, null, jsonQueryObj.getJSONObject("filter"), readOnlyFilters, dataSource);
		}
		if( true == jsonQueryObj.has("scopeArr")) 
		{
    		addScopeInBOQuery(boQuery, jsonQueryObj.getJSONArray("scopeArr"));
		}
		
		QueryDataNode dataNode   = QueryspecFactory.eINSTANCE.createQueryDataNode();  
		dataNode.setBOQuery(boQuery);

		if (parentNode != null)
			parentNode.getChildren().add(dataNode);

		return dataNode;
		
	}
	public QueryTreeNode buildSubQuerySpecTree(DataSource  dataSource, 
			                                   QuerySpec   querySpec,
			                                   QueryOperatorNode parentNode,
			                                   JSONObject    jsonQueryObj,
			                                   String      defaultTypeName,
			                                   List<Condition> readOnlyFilters) throws Exception
	{
		final QueryOperatorNode operatorNode;
		int iType = -1;
		try {
			iType = jsonQueryObj.getInt("type");
		} catch (Exception e) {
			querySpec.setQueriesTree(null);
			throw new Exception("VIEWER:_ERR_QUERYPANEL_INVALID_QUERYSPEC");
		}
		
		QueryOperator e = QueryOperator.UNION;
		switch (iType) {
		case 0:
			e = QueryOperator.NULL;
			break;
		case 1:
			e = QueryOperator.UNION;
			break;
		case 2:
			e = QueryOperator.MINUS;
			break;
		case 3:
			e = QueryOperator.INTERSECT;
			break;
		}
		// if it is a leaf node
		if (e == QueryOperator.NULL)
			return buildBOQuery( dataSource, querySpec, parentNode, jsonQueryObj, defaultTypeName, readOnlyFilters);

		// if it is an inner node
		operatorNode = QueryspecFactory.eINSTANCE.createQueryOperatorNode();
		operatorNode.setQueryOperator(e);
		JSONArray subjsonQueryObjArr = jsonQueryObj.getJSONArray("items");
		for (int i = 0; i < subjsonQueryObjArr.length(); i++) {
			JSONObject subjsonQueryObj = subjsonQueryObjArr.getJSONObject(i);
			buildSubQuerySpecTree(dataSource, querySpec, operatorNode, subjsonQueryObj, defaultTypeName + i, readOnlyFilters);
		}
		if (parentNode != null)
			parentNode.getChildren().add(operatorNode);

		return (parentNode != null ? parentNode : operatorNode);
	}
	
	
	/*
	 * Build query spec tree.
	 */
	public void buildQuerySpecTree(DataSource  dataSource, 
								   QuerySpec   querySpec,
			                       JSONObject  jsonQueryTree, 
			                       List<Condition> readOnlyFilters) throws Exception
	{
	
		String defaultTypeName = "query";
		if( true == jsonQueryTree.has("name")) 
		{
			defaultTypeName = jsonQueryTree.getString( "name" );
		}
		
		QueryTreeNode rootNode = buildSubQuerySpecTree(dataSource, querySpec, null, jsonQueryTree, defaultTypeName, readOnlyFilters);
		querySpec.setQueriesTree(rootNode);
	}
	public void buildQuery(IDocumentInstance reportDocument, IContext context, JSONObject jsonObj) throws Exception
	{
		/*
		 * 1. get DataProvider
		 * 2. Get QuerySpec
		 * 3. Rename DataProvider if needed
		 * 4. Get DataSource
		 * 5. Build Query Spec Tree.
		 */

		if(jsonObj.has("errorMsg") || !jsonObj.has("outline") )
		{
			return;
		}
		JSONObject outlineObj = jsonObj.getJSONObject("outline");
		String dpId = null;
		if( outlineObj.has("qpDPId") )
		{
			dpId= outlineObj.getString("qpDPId");
		}
		else if( outlineObj.has("renameDPId"))
		{
			dpId = outlineObj.getString("renameDPId");
		}

		DataProvider dataProvider = ReportDictionaryHelper.getDataProviderByID(context, reportDocument, dpId);

		DataProviderService dataProviderService = null;
		//custom data source
		DataSourceType dsType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceType();
		if ( dsType == DataSourceType.XLS || dsType == DataSourceType.FHSQL || dsType == DataSourceType.TXT )
		{
			dataProviderService = (DataProviderService)Core.getService(CustomDPContextualService.class,context);
		}
		else
		//relational
		{
			dataProviderService = (DataProviderService)Core.getService(DataProviderContextualService.class,context);
		}
		
		// Get query Spec from querySpec Service
		QuerySpec querySpec = dataProviderService.getQuerySpec(dataProvider); 

		// rename the data provider if needed
		if( true == jsonObj.has("name") )
		{
			String dpNewName = jsonObj.getString("name");
			if( dataProvider.getName().compareToIgnoreCase( dpNewName ) !=0 )
			{
				WorkspaceService wsService = (WorkspaceService)Core.getService(WorkspaceContextualService.class, context);
				wsService.renameDataProvider(ServicesHelper.getDocumentInstanceService().getWorkspace(context, reportDocument), dataProvider, dpNewName );
			}
		}
		
		// the data source
		DataSource dataSource = QueryHelper.getDataSource(_dsList, dataProvider, dataProviderService, context);
		
		DataSourceType dataSourceType = QueryHelper.getDataSourceType(dataSource); // data source type
		
		if ( dataSourceType == DataSourceType.EXT )
		{
			return;
		}
		final QueryTreeNode rootQueryNode = querySpec.getQueriesTree(); 

		List<Condition> readOnlyFilters = new ArrayList<Condition>();
		keepReadOnlyFilters(rootQueryNode, readOnlyFilters);
		querySpec.setQueriesTree(null);
		
		buildQuerySpecTree(dataSource, querySpec, jsonObj, readOnlyFilters);
		
		if(dataSourceType == DataSourceType.XLS || dataSourceType == DataSourceType.FHSQL || dataSourceType == DataSourceType.TXT )
		{
			//for Freehand SQL DataProvider, apply max rows and max retrieval time settings.
			if( dataSourceType == DataSourceType.FHSQL)
			{
				QueryParameters qpas = ((CustomDataProviderService)(dataProviderService)).getQueryParameters(dataProvider);
				IntQueryProperty maxRetrievalProperty = qpas.getMaxRowsRetrievedProperty();
				
				IntQueryProperty maxRetrievalByTime = qpas.getMaxRetrievalTimeInSecondsProperty();
				if( jsonObj.has("maxRowMode") )
				{
					String modeInString = jsonObj.getString("maxRowMode");
					if( jsonObj.has("maxRows") )
					{
						String valueInString = jsonObj.getString("maxRows");
						if( modeInString.equals("true") )
						{
							maxRetrievalProperty.setActivated(true);
							maxRetrievalProperty.setValue( Integer.valueOf( valueInString ) );
							qpas.setMaxRowsRetrievedProperty(maxRetrievalProperty);
						}
						else
						{
							maxRetrievalProperty.setActivated(false);
						}
					}
					
					
				}
				
				
				//set max retrieval time
				if( jsonObj.has("maxTimeMode") )
				{
					
					String modeInString = jsonObj.getString("maxTimeMode");
					if( jsonObj.has("maxTimes") )
					{
						String valueInString = jsonObj.getString("maxTimes");
						if( modeInString.equals("true"))
						{
							maxRetrievalByTime.setActivated(true);
							
							maxRetrievalByTime.setValue(Integer.valueOf( valueInString ));
							
							qpas.setMaxRetrievalTimeInSecondsProperty(maxRetrievalByTime);
						}
						else
						{
							maxRetrievalByTime.setActivated(false);
						}
					}
					
					
				}
				
				((CustomDataProviderService)(dataProviderService)).setQueryParameters(dataProvider, qpas);
			}

			
			// build CDPResultObjects and reset them in the Custom Data Provider
			List<?> dsElementList = dataSource.getBusinessLayerItemFlatList();
		
			List<CDPResultObject> cdpRosList = new ArrayList<CDPResultObject>();
			
			JSONArray jsonRosArr = jsonObj.getJSONArray("resultObjArr");
			for( int i = 0; i < dsElementList.size(); i++)
			{
				BusinessObject bo = (BusinessObject)(dsElementList.get(i));
				CDPResultObject cdpRo = CustomDataSourceObjectFactory.createCDPResultObject(bo);
				JSONObject tmpObj = null;
				String uuid = null;
				for( int idx = 0; idx  < jsonRosArr.length(); idx++ )
				{
					tmpObj = jsonRosArr.getJSONObject(idx);
					 uuid = tmpObj.getString("Uuid");
					 if( bo.getIdentifier().equals(uuid))
					 {
						 break;
					 }
				}
				// name
				String name = tmpObj.getString("name");
				cdpRo.setName(name);
				
				// dataType 
				int dataType = tmpObj.getInt("dataType");
				 if( dataType == 1 ) //numerical
				 {
					 cdpRo.setDataType(DataType.NUMERIC);
				 }
				 else if( dataType == 2 ) //string
				 {
					 cdpRo.setDataType(DataType.STRING);
				 }
				 else if( dataType == 3 ) //date
				 {
					 cdpRo.setDataType(DataType.DATE_TIME);
				 }
				 
				 // qualification
				 int objTyp = tmpObj.getInt("objType"); //2:dimension, 3:measure, 4:attribute 
				 if( objTyp == 4 ) //attribute
				 {
					 cdpRo.setQualification(ObjectType.ATTRIBUTE);
					 // to continue to get associated dimension fields.
					 BusinessObject associatedBo = null;
					 CDPResultObject associatedCdpRo = null;
					 String xml= null;
					 try
					 {
						 xml = tmpObj.getString("associated");
					 }
					 catch( JSONException ex)
					 {
						 xml = "";
					 }
					 if( null != xml && !xml.isEmpty() )
					 {
						 // the associated value is the associated dimension field's identifier
						 String associatedDimIdentifier = xml;
						 for( int idx = 0; idx  < dsElementList.size(); idx++ )
						 {
							 associatedBo = (BusinessObject)(dsElementList.get(idx));
							 if( associatedBo.getIdentifier().equals(associatedDimIdentifier) )
							 {
								 break;
							 }
						 }
						 if( null != associatedBo )
						 {
							 associatedCdpRo = CustomDataSourceObjectFactory.createCDPResultObject(associatedBo);
						 }
					 }
					 cdpRo.setLinkedDimension(associatedCdpRo);
				 }
				 else if( objTyp == 2 ) //dimension
				 {
					 cdpRo.setQualification(ObjectType.DIMENSION);
				 }
				 else if( objTyp == 3 ) //measure
				 {
					 cdpRo.setQualification(ObjectType.MEASURE);
				 }
				 
				 // aggregation
				 String aggFun;
				 try
				 {
					 aggFun = tmpObj.getString("aggregation"); //"Sum","Max","Min","CountNoEmpty","Average","None"
				 }
				 catch( JSONException ex )
				 {
					 aggFun = "";
				 }
				 if( aggFun.equals("Sum") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.SUM);
				 }
				 else if( aggFun.equals("Max") ) 
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.MAX);
				 }
				 else if( aggFun.equals("Min") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.MIN);
				 }
				 else if( aggFun.equals("CountNoEmpty") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.COUNT);
				 }
				 else if( aggFun.equals("Average") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.AVERAGE);
				 }
				 else if( aggFun.equals("None") )
				 {
					 cdpRo.setAggregateFunction(AggregationFunction.NONE);
				 }
				 
				 cdpRosList.add( cdpRo );
			}
			((CustomDataProviderService)dataProviderService).updateCDPDataSourceObjects(cdpRosList, dataProvider);

		}
		
		//----------------
		//debug to dump the query spec into a file
		if( true == _dumpQuerySpec )
		{
			dumpQuerySpec(querySpec, "", true);
		}
		//----------------
		
		dataProviderService.setQuerySpec(dataProvider, querySpec);
		readOnlyFilters.clear();
	}
	
	
	private static void dumpQuerySpec( QuerySpec qs, String filePath, boolean isForCreate )
	{
		try{
		    String xmlString = QuerySpecSerializer.toXML(qs);
		    String path= "";
		    if( null == filePath || filePath.isEmpty() )
		    {
		    	if( true == isForCreate )
		    	{
		    		path = "c:\\Aurora\\Dump\\DHTML\\DSLQuerySpec_To_DSL_Create.xml";
		    	}
		    	else
		    	{
		    		path = "c:\\Aurora\\Dump\\DHTML\\DSLQuerySpec_From_DSL_Edit.xml";
		    	}
		    }
		    else
		    {
		    	path = filePath;
		    }
		    FileWriter fileWriter = new FileWriter(path);
		    fileWriter.write(xmlString);
		    fileWriter.close();

 		}catch(Exception e){}
	}
	
	private static void keepReadOnlyFilters(QueryTreeNode node, List<Condition> readOnlyfilters) {
		if (node instanceof QueryDataNode) {
			BOQuery boQuery = ((QueryDataNode) node).getBOQuery();
			keepReadOnlyFiltersFromBOQuery(boQuery.getConditionPart().getConditionTree(), readOnlyfilters);
		} else if (node instanceof QueryOperatorNode) {
			QueryOperatorNode opNode = (QueryOperatorNode) node;
			for (QueryTreeNode childNode : opNode.getChildren()) {
				keepReadOnlyFilters(childNode, readOnlyfilters);
			}
		}
	}
	private static void keepReadOnlyFiltersFromBOQuery(ConditionTreeNode node, List<Condition> readOnlyfilters) {
		if (node instanceof ConditionDataNode) {
			Condition condition = ((ConditionDataNode) node).getCondition();
			if (condition instanceof ComparisonCondition) {
				ConditionType type = ((ComparisonCondition) condition).getConditionType();
				if ((type == ConditionType.RANK) || (type == ConditionType.PERCENT_RANK) || (type == ConditionType.SUB_QUERY))
					readOnlyfilters.add(condition);
			}
		} else if (node instanceof ConditionOperatorNode) {
			for (ConditionTreeNode childNode : ((ConditionOperatorNode) node).getChildren()) {
				keepReadOnlyFiltersFromBOQuery(childNode, readOnlyfilters);
			}
		}
	}
	
	private static String getROConditionLabel(DataSource dataSource, ComparisonCondition condition) {
		String roLabel = "";
		ConditionType type = condition.getConditionType();
		if ( (type == ConditionType.RANK) || (type == ConditionType.PERCENT_RANK) ) {
			DataSourceElement dse = dataSource.getDataSourceElement(condition.getItemIdentifier());
			String dseName = dse.getName(); // the element used in the rank function
			for (Operand erand : condition.getOperands()) {
				if (erand instanceof SubQueryOperand) {
					BOSubQuery query = ((SubQueryOperand)erand).getSubQuery();
					for (ConditionTreeNode embeddedCondition : query.getConditions()) {
						Condition con2 = embeddedCondition.getCondition();
						if (con2 instanceof RankCondition) {
							RankCondition rankCondition = (RankCondition) con2;
							// gets the first operand description
							String rankTopItems = "";
							for (Operand operand : rankCondition.getOperands()) {
								if (operand instanceof ConstantOperand) {
									ConstantOperand cOperand = (ConstantOperand) operand;
									List<AnswerValue> rValues = cOperand.getMembers();
									for (AnswerValue values : rValues) {
										rankTopItems = values.getCaptionField().getValue();
									}
								} else if (operand instanceof QueryPromptOperand) {
									QueryPromptOperand qpOperand = (QueryPromptOperand) operand;
									rankTopItems = qpOperand.getQuestion();
								}
							}
							// gets the rank function
							AnalyticalFunction analFunction = rankCondition.getAnalyticalFunction();
							if (analFunction != null) {
								roLabel += "[%"+analFunction.getFunctionType().getName().toUpperCase() + "%] ";
								roLabel += rankTopItems + " " + dseName + " ";
								roLabel += "[%BASED_ON%] ";
								roLabel += dataSource.getDataSourceElement(analFunction.getOrderByIdentifier()).getName()+ " ";
								// gets the "ranked by" field(s)
								int count = 0;
								if (analFunction.getPartitionByIdentifiers().size()>0) {
									roLabel += "[%RANKED_BY%] (";
									for (String id : analFunction.getPartitionByIdentifiers()) {
										if (count>0)
											roLabel += ", ";
										roLabel += dataSource.getDataSourceElement(id).getName();
										count++;
									}
									roLabel += ")";
								}
							}
						}
					}
				}
			}
		} else if (type == ConditionType.SUB_QUERY) {
			int resIndex = 0;
			String resLabel = "";
			String id = condition.getItemIdentifier();
			if ((id != null) && (!id.equals("")))
				resLabel += " " + dataSource.getDataSourceElement(id).getName();
			for (String idres : condition.getSecondaryItemsIdentifiers()) {
				resLabel += ", " + dataSource.getDataSourceElement(idres).getName();
				resIndex++;
			}
			resLabel += " [%" + condition.getComparisonOperator().getValue() + "%] ";
			for (Operand erand : condition.getOperands()) {
				if (erand instanceof SubQueryOperand) {
					BOSubQuery subQuery = ((SubQueryOperand)erand).getSubQuery();
					resLabel += "[%" + subQuery.getCorrelationType().getName().toUpperCase() + "%] ";
					int resIndex1 = 0;
					for (ResultObject roItem : subQuery.getResultObjects()) {
						String subQQueryResult = roItem.getIdentifier();
						if (resIndex1>0)
							resLabel += ", ";
						String dseRosName = dataSource.getDataSourceElement(subQQueryResult).getName();
						resLabel += dseRosName;
						resIndex1++;
					}
				} 
			}
			roLabel = resLabel;
		}
		return roLabel;
	}
	
	public JSONObject setResultObjectInfosForComplexFilter( String id, DataSource ds, JSONObject roObj )
			throws JSONException
	{
		JSONObject returnObj = new JSONObject();

		returnObj.put("Uuid", id);
		DataSourceElement dse = ds.getDataSourceElement(id);
		returnObj.put("name", dse.getName());
		returnObj.put("description", dse.getDescription());
		returnObj.put("id", dse.getIdentifier());

		if (dse instanceof BusinessLayerItem) {
			BusinessLayerItem blItem = (BusinessLayerItem) dse;
			getObjectTypeLegacy(false, blItem, returnObj, null);
			getDataTypeAndOtherInfoLegacy(blItem, returnObj);
			getObjPath(blItem, returnObj);
		}
		return returnObj;
	}
	

}
