package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.BusinessSet;
import com.sap.sl.datasource.BusinessSetAlias;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.SetType;
import com.sap.sl.dictionary.Dictionary;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.Condition;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConditionType;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.DataProviderOperand;
import com.sap.sl.queryspec.DrillScopeObject;
import com.sap.sl.queryspec.HierarchicalConstantOperand;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.PeriodQueryPromptOperand;
import com.sap.sl.queryspec.PredefinedCondition;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.RankCondition;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SetOperand;
import com.sap.sl.queryspec.SetOperator;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.UniversePromptOperand;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.sap.webi.client.toolkit.util.LocaleFormattings;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QueryHelper {

	private HashMap<String, DataSource> _dsList = null;

	public void buildJsComplexFilterCondOperand(DataSource source, DataSourceElement dsElement, Operand operand,
			JSONObject jsFilterObj) throws Exception {

		JSONArray jsOperands = new JSONArray();
		jsFilterObj.put("operands", jsOperands);
		boolean isLOV = true;

		DataType dataType = getDataSrcEltDataType(dsElement);
		if (dsElement instanceof BusinessObject) {
			isLOV = ((BusinessObject) dsElement).isWithListOfValues();
		}
		jsFilterObj.put("withLOV", isLOV);

		JSONObject jsOperand = new JSONObject();
		if (operand instanceof ConstantOperand) {

			ConstantOperand constantOperand = (ConstantOperand) operand;
			if (constantOperand.getMembers().size() == 1) {
				jsOperand.put("type", 0);
				buildJsConstantOperands((ConstantOperand) operand, jsOperand, dataType);
			} else {
				jsOperand.put("type", 1);
				buildJsLovOperands((ConstantOperand) operand, jsOperand, dataType);
			}
			jsOperand.put("isHier", false);
			int iDataType = getDataTypeFromBODataType(dataType);
			jsOperand.put("dataType", iDataType);
		} else if (operand instanceof QueryPromptOperand) {
			// Query Prompt Based on a Query Result Object
			jsOperand.put("type", 2);
			int iDataType = getDataTypeFromBODataType(dataType);
			jsOperand.put("dataType", iDataType);
			buildJsQueryPromptOperand(source, dsElement, (QueryPromptOperand) operand, jsOperand);
		}

		jsOperands.put(jsOperand);

	}

	public void buildJsCompCondOperand(DataSource source, DataSourceElement dsElement,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, Dictionary dictionary) throws Exception {

		List<Operand> operands = comparisonCondition.getOperands();

		JSONArray jsOperands = new JSONArray();
		jsfilterObj.put("operands", jsOperands);

		boolean isLOV = true;

		DataType dataType = getDataSrcEltDataType(dsElement);
		if (dsElement instanceof BusinessObject) {
			isLOV = ((BusinessObject) dsElement).isWithListOfValues();
		}
		jsfilterObj.put("withLOV", isLOV);

		for (Operand operand : operands) {
			JSONObject jsOperand = new JSONObject();
			if (operand instanceof ConstantOperand) {

				ConstantOperand constantOperand = (ConstantOperand) operand;
				if (constantOperand.getMembers().size() == 1) {
					AnswerValue ansVal = (AnswerValue) constantOperand.getMembers().get(0);

					if (ansVal.getKeyField() == null) {
						jsOperand.put("type", 0);
						buildJsConstantOperands((ConstantOperand) operand, jsOperand, dataType);
					} else {
						jsOperand.put("type", 1);
						buildJsLovOperands((ConstantOperand) operand, jsOperand, dataType);
					}
				} else {
					jsOperand.put("type", 1);
					buildJsLovOperands((ConstantOperand) operand, jsOperand, dataType);
				}
				jsOperand.put("isHier", false);
				int iDataType = getDataTypeFromBODataType(dataType);
				jsOperand.put("dataType", iDataType);
			} else if (operand instanceof HierarchicalConstantOperand) {
				jsOperand.put("type", 1);
				jsOperand.put("isHier", true);
				int iDataType = getDataTypeFromBODataType(dataType);
				jsOperand.put("dataType", iDataType);

				buildJsHierLovOperands((HierarchicalConstantOperand) operand, jsOperand, dataType);
			} else if (operand instanceof QueryPromptOperand) {
				// Operand based on a Query Prompt
				jsOperand.put("type", 2);
				int iDataType = getDataTypeFromBODataType(dataType);
				jsOperand.put("dataType", iDataType);
				buildJsQueryPromptOperand(source, dsElement, (QueryPromptOperand) operand, jsOperand);
			} else if (operand instanceof UniversePromptOperand) {
				// operand based on a Universe Prompt
				jsOperand.put("type", 2);

				buildJsUnvPromptOperand(source, dsElement, (UniversePromptOperand) operand, jsOperand);
			} else if (operand instanceof ObjectOperand) {
				// operand based on another object
				String objId = ((ObjectOperand) operand).getObjectIdentifier();
				DataSourceElement opDSElem = source.getDataSourceElement(objId);
				if (opDSElem == null) {
					jsfilterObj.put("invalidObj", true);
					continue;
				}
				jsOperand.put("type", 3);

				buildJsObjectOperand(objId, opDSElem.getName(), jsOperand);
			} else if (operand instanceof SubQueryOperand) {
				// sub-query operands are added without details

			} else if (operand instanceof DataProviderOperand) {
				// operand based on a Data Provider
				DataProviderOperand dataProviderOp = (DataProviderOperand) operand;
				CorrelationType corrType = comparisonCondition.getCorrelationType();
				if (corrType != CorrelationType.ALL) {
					jsOperand.put("type", 4);
				} else {
					jsOperand.put("type", 5);
				}
				Object queryOp = dictionary.getDPExpressionByID(dataProviderOp.getReferencedDPObject());
				if (queryOp == null) {
					jsfilterObj.put("invalidObj", true);
					continue;
				}
				buildJsQueryOnQueryOperand(dataProviderOp, jsOperand, dictionary, comparisonCondition);
			}
			jsOperands.put(jsOperand);
		}

	}

	public void buildJsSetCompCondOperand(DataSource source, BusinessSetAlias setAliasDSElement,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, Dictionary dictionary) throws Exception {

		List<Operand> operands = comparisonCondition.getOperands();

		JSONArray jsOperands = new JSONArray();
		jsfilterObj.put("operands", jsOperands);

		jsfilterObj.put("withLOV", true);

		for (Operand operand : operands) {
			JSONObject jsOperand = new JSONObject();
			if (operand instanceof SetOperand) {
				SetOperand setOperand = (SetOperand) operand;
				PeriodQueryPromptOperand firstPromptPeriod = ((SetOperand) setOperand).getFirstPromptPeriod();
				PeriodQueryPromptOperand secondPromptPeriod = ((SetOperand) setOperand).getSecondPromptPeriod();
				if (firstPromptPeriod == null && secondPromptPeriod == null) {
					this.buildJsSetOperand(jsfilterObj, jsOperand, source, (SetComparisonCondition) comparisonCondition,
							setOperand);
				} else {
					jsOperand.put("type", 2);
					DataType dataType = getDataSrcEltDataType(setAliasDSElement);
					int iDataType = getDataTypeFromBODataType(dataType);
					jsOperand.put("dataType", iDataType);
					jsOperand.put("setOperator", setOperand.getSetOperator().getLiteral());
					jsOperand.put("operator", setOperand.getComparisonOperator().getLiteral());

					getDataTypeAndOtherInfoLegacy(setAliasDSElement, jsfilterObj);
					getObjectTypeLegacy(false, setAliasDSElement, jsfilterObj, null);
					BusinessSet bset = setAliasDSElement.getBusinessSet();
					SetType stype = bset.getSetType();
					jsfilterObj.put("setType", stype.getLiteral());

					buildJsSetQueryPromptTWOOperand(source, setAliasDSElement, setOperand, jsOperand);

				}

				jsOperands.put(jsOperand);
			}
		}

	}

	private void buildJsSetOperand(JSONObject jsfilterObj, JSONObject jsOperand, DataSource source, SetComparisonCondition comparisonCondition,
			SetOperand setOperand) throws Exception {

		String setAliasId = comparisonCondition.getBusinessSetAliasIdentifier();
		BusinessSetAlias bsa = (BusinessSetAlias) source.getDataSourceElement(setAliasId);
		BusinessSet bset = bsa.getBusinessSet();

		jsfilterObj.put("Uuid", bsa.getIdentifier());
		jsfilterObj.put("name", bsa.getName());
		jsfilterObj.put("uniqueName", bsa.getName());
		jsfilterObj.put("path", bsa.getPath());
		jsfilterObj.put("condType", ConditionType.PREDEFINED.getValue());

		getDataTypeAndOtherInfo(bsa, jsfilterObj);
		getObjectType(bsa, jsfilterObj);

		SetType stype = bset.getSetType();
		jsfilterObj.put("setType", stype.getLiteral());

		JSONObject firstOperand = null;
		JSONObject secondOperand = null;

		if (stype != SetType.STATIC) {
			SetOperator setOperator = setOperand.getSetOperator();
			jsOperand.put("setOperator", setOperator.getLiteral());
			ComparisonOperator operator = setOperand.getComparisonOperator();
			jsOperand.put("operator", operator.getLiteral());

			firstOperand = new JSONObject();
			if (setOperator == SetOperator.MEMBERS_AT) {
				firstOperand.put("filterType", "Calendar");
				List<Date> dates = setOperand.getPeriodFirstDates();
				exportDates(firstOperand, "start", dates);

				dates = setOperand.getPeriodSecondDates();
				exportDates(firstOperand, "end", dates);
			} else if (setOperator != SetOperator.MEMBERS) {
				Date constantFirstDate = setOperand.getConstantFirstDate();
				firstOperand.put("filterType", constantFirstDate != null ? "Constant" : "Calendar");
				List<Date> dates = constantFirstDate != null ? new ArrayList<Date>() : setOperand.getPeriodFirstDates();
				if (constantFirstDate != null) {
					dates.add(constantFirstDate);
				}
				exportDates(firstOperand, "selected", dates);
			}

			if (operator == ComparisonOperator.BETWEEN || operator == ComparisonOperator.NOT_BETWEEN) {
				secondOperand = new JSONObject();
				Date constantSecondDate = setOperand.getConstantSecondDate();
				secondOperand.put("filterType", constantSecondDate != null ? "Constant" : "Calendar");
				List<Date> dates = constantSecondDate != null ? new ArrayList<Date>() : setOperand.getPeriodSecondDates();
				if (constantSecondDate != null) {
					dates.add(constantSecondDate);
				}
				exportDates(secondOperand, "selected", dates);
			}
		}
		if (firstOperand != null || secondOperand != null) {
			JSONArray operandsArr = new JSONArray();
			operandsArr.put(firstOperand);
			if (secondOperand != null) {
				operandsArr.put(secondOperand);
			}

			jsOperand.put("operands", operandsArr);
		}
	}

	private void exportDates(JSONObject firstOperand, String date, List<Date> dates) throws Exception {
		JSONArray selectedArr = new JSONArray();

		LocaleFormattings localeFormattings = getLocaleFormattings();
		for (Date aDate : dates) {
			JSONObject selectedObj = new JSONObject();
			selectedObj.put("epoch", aDate.getTime());
			selectedObj.put("text", localeFormattings.formatDateTime(aDate));
			selectedArr.put(selectedObj);
		}

		firstOperand.put(date, selectedArr);
	}

	public static void buildJsCondition(IContext ctx, DataProvider dataProvider, Condition condition,
			JSONObject jsfilterObj) throws JSONException {
		buildJsCondition(ctx, dataProvider, condition, jsfilterObj, null);
	}

	public static void buildJsCondition(IContext ctx, DataProvider dataProvider, Condition condition,
			JSONObject jsfilterObj, HashMap<String, DataSource> dsList) throws JSONException {

		String itemId = condition.getItemIdentifier();

		jsfilterObj.put("Uuid", itemId);

		jsfilterObj.put("reportFilter", false);

		jsfilterObj.put("fromInputForm", false);

		DataProviderService dataProviderService = (DataProviderService)Core.getService(DataProviderContextualService.class, ctx);
		DataSource ds = getDataSource(dsList, dataProvider, dataProviderService, ctx);

		DataSourceElement objDSElem = ds.getDataSourceElement(itemId);
		String objName = null;
		String dsSubType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType();

		boolean isLegacy = dsSubType.equals("BICS_AUTHORED_UNIVERSE");

		if (objDSElem instanceof BusinessLayerItem) {
			BusinessLayerItem blObj = (BusinessLayerItem) objDSElem;

			getObjectTypeLegacy(isLegacy, blObj, jsfilterObj, null);

			getDataType(blObj, jsfilterObj);

			getObjPath(blObj, jsfilterObj);

			objName = blObj.getName();
			jsfilterObj.put("name", objName);
			jsfilterObj.put("uniqueName", objName);
		} else if (objDSElem == null) {
			jsfilterObj.put("invalidObj", true);
		}
		ConditionType conditionType = condition.getConditionType();
		jsfilterObj.put("condType", conditionType.getValue());

	}

	public static void buildJsSetCondition(IContext ctx, DataProvider dataProvider,
			Condition condition, JSONObject jsfilterObj, HashMap<String, DataSource> _dsList) throws JSONException {

		String itemId = condition.getItemIdentifier();

		jsfilterObj.put("Uuid", itemId);

		jsfilterObj.put("reportFilter", false);

		jsfilterObj.put("fromInputForm", false);

		DataProviderService dataProviderService = (DataProviderService)Core.getService(DataProviderContextualService.class, ctx);
		DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);
		
		DataSourceElement objDSElem = ds.getDataSourceElement(itemId);
		String objName = null;
		String dsSubType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType();

		boolean isLegacy = dsSubType.equals("BICS_AUTHORED_UNIVERSE");

		if (objDSElem instanceof BusinessLayerItem) {
			BusinessLayerItem blObj = (BusinessLayerItem) objDSElem;

			getObjectType(isLegacy, blObj, jsfilterObj, null);    

			getDataType(blObj, jsfilterObj);

			getObjPath(blObj, jsfilterObj);

			objName = blObj.getName();
			jsfilterObj.put("name", objName);
			jsfilterObj.put("uniqueName", objName);
		} else if (objDSElem == null) {
			jsfilterObj.put("invalidObj", true);
		}
		ConditionType conditionType = condition.getConditionType();
		jsfilterObj.put("condType", conditionType.getValue());

	}

	public void buildJsComparisonCondition(IContext ctx, DataProvider dataProvider,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, JSONObject previousObjAtSameLevel,
			Dictionary dictionary) throws Exception {

		if (comparisonCondition instanceof SetComparisonCondition) {
			buildJsSetComparisonCondition(ctx, dataProvider, comparisonCondition, jsfilterObj, previousObjAtSameLevel, dictionary);
		} else {
			DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class,
					ctx);

			DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);

			String identifier = comparisonCondition.getItemIdentifier();

			DataSourceElement objDSElement = ds.getDataSourceElement(identifier);

			if (objDSElement == null) {
				jsfilterObj.put("invalidObj", true);
				return;
			}

			buildJsCondition(ctx, dataProvider, comparisonCondition, jsfilterObj, _dsList);

			ComparisonOperator compareOperator = comparisonCondition.getComparisonOperator();
			jsfilterObj.put("compareOperator", compareOperator.getValue());

			ConditionType conditionType = comparisonCondition.getConditionType();

			if (conditionType == ConditionType.COMPARISON) {

				buildJsCompCondOperand(ds, objDSElement, comparisonCondition, jsfilterObj, dictionary);

			} else if (conditionType == ConditionType.PREDEFINED) {
				// nothing to be done here just complete jsfilterObj with what
				// is prepared so far

			} else if (conditionType == ConditionType.RANK || conditionType == ConditionType.PERCENT_RANK
					|| conditionType == ConditionType.SUB_QUERY) {
				if (conditionType == ConditionType.SUB_QUERY) {
					com.sap.sl.datasource.ComparisonOperator slOperator = adaptOperatorQuerySpecToSL(compareOperator);
					jsfilterObj.put("compareOperator", slOperator.getValue());
				}
				JSONArray listFilter = getFilterOperators(ds, comparisonCondition.getItemIdentifier(),
						comparisonCondition.getConditionType());
				jsfilterObj.put("operatorArr", listFilter);

				buildJsComplexFilter(ctx, dataProvider, ds, comparisonCondition, jsfilterObj, previousObjAtSameLevel,
						dictionary);
				int rofIndex = previousObjAtSameLevel.getInt("index");
				jsfilterObj.put("rofIndex", rofIndex);
				rofIndex++;
				previousObjAtSameLevel.put("index", rofIndex);
			}

		}

	}

	public void buildJsSetComparisonCondition(IContext ctx, DataProvider dataProvider,
			ComparisonCondition comparisonCondition, JSONObject jsfilterObj, JSONObject previousObjAtSameLevel,
			Dictionary dictionary) throws Exception {

		DataProviderService dataProviderService = (DataProviderService) Core.getService(DataProviderContextualService.class,
				ctx);

		DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);

		String identifier = comparisonCondition.getItemIdentifier();

		String setAliasId = ((SetComparisonCondition) comparisonCondition).getBusinessSetAliasIdentifier();

		BusinessSetAlias setAliasDSElem = (BusinessSetAlias) ds.getDataSourceElement(setAliasId);

		BusinessSet bset = setAliasDSElem.getBusinessSet();
		String setAliasName = setAliasDSElem.getName();
		String setId = bset.getIdentifier();
		String setName = bset.getName();

		BusinessObject businessObject = setAliasDSElem.getBusinessSet().getSubjectBusinessObject();

		if (businessObject == null) {
			jsfilterObj.put("invalidObj", true);
			return;
		}
		jsfilterObj.put("Uuid", setAliasId);
		jsfilterObj.put("reportFilter", false);

		jsfilterObj.put("fromInputForm", false);

		jsfilterObj.put("name", setAliasName);
		jsfilterObj.put("uniqueName", setAliasName);

		String path = setAliasDSElem.getPath();
		jsfilterObj.put("path", path);

		String dsSubType = dataProvider.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType();

		ComparisonOperator compareOperator = comparisonCondition.getComparisonOperator();
		jsfilterObj.put("compareOperator", compareOperator.getValue());

		ConditionType conditionType = comparisonCondition.getConditionType();

		jsfilterObj.put("condType", conditionType.getValue());

		if (conditionType == ConditionType.COMPARISON) {

			buildJsSetCompCondOperand(ds, setAliasDSElem, comparisonCondition, jsfilterObj, dictionary);

		} else if (conditionType == ConditionType.PREDEFINED) {
			// nothing to be done here just complete jsfilterObj with what is
			// prepared
			// so far

		} else if (conditionType == ConditionType.RANK || conditionType == ConditionType.PERCENT_RANK
				|| conditionType == ConditionType.SUB_QUERY) {
			if (conditionType == ConditionType.SUB_QUERY) {
				com.sap.sl.datasource.ComparisonOperator slOperator = adaptOperatorQuerySpecToSL(compareOperator);
				jsfilterObj.put("compareOperator", slOperator.getValue());
			}
			JSONArray listFilter = getFilterOperators(ds, comparisonCondition.getItemIdentifier(),
					comparisonCondition.getConditionType());
			jsfilterObj.put("operatorArr", listFilter);

			buildJsComplexFilter(ctx, dataProvider, ds, comparisonCondition, jsfilterObj, previousObjAtSameLevel, dictionary);
			int rofIndex = previousObjAtSameLevel.getInt("index");
			jsfilterObj.put("rofIndex", rofIndex);
			rofIndex++;
			previousObjAtSameLevel.put("index", rofIndex);
		}

	}
	
	public void buildJsFilterFromConditionTreeNode(IContext ctx, DataProvider dataProvider,
			ConditionTreeNode cTree, JSONObject jsonCondObj, JSONObject previousObjAtSameLevel,
			Dictionary dictionary) throws Exception {
		if (cTree instanceof ConditionDataNode) {
			ConditionDataNode dataNode = (ConditionDataNode) cTree;
			jsonCondObj.put("className", "item");
			Condition dataCondition = dataNode.getCondition();
			if (dataCondition instanceof ComparisonCondition) {
				ComparisonCondition comparisonCondition = (ComparisonCondition) dataCondition;
				buildJsComparisonCondition(ctx, dataProvider, comparisonCondition, jsonCondObj, previousObjAtSameLevel,
						dictionary);
				
			} else if (dataCondition instanceof PredefinedCondition) {
				PredefinedCondition predefinedCondition = (PredefinedCondition) dataCondition;
				buildJsCondition(ctx, dataProvider, predefinedCondition, jsonCondObj, _dsList);
			} else if (dataCondition instanceof RankCondition) {
				System.out.println("RankCondition");
			}
		} else if (cTree instanceof ConditionOperatorNode) {
			ConditionOperatorNode operatorNode = (ConditionOperatorNode) cTree;
			jsonCondObj.put("className", "node");
			java.util.List<ConditionTreeNode> listOfNodes = operatorNode.getChildren();
			if (listOfNodes.size() > 1) {
				LogicalOperator logicalOperator = operatorNode.getLogicalOperator();
				if (logicalOperator == LogicalOperator.AND) {
					jsonCondObj.put("operator", 0);
				}
				else if (logicalOperator == LogicalOperator.OR) {
					jsonCondObj.put("operator", 1);
				}
			}
			
			
	
			JSONArray opTreeItems = new JSONArray();
			for (ConditionTreeNode childTreeNode : listOfNodes) {
				JSONObject jsonChildNodeObj = new JSONObject();
				buildJsFilterFromConditionTreeNode(ctx, dataProvider, childTreeNode, jsonChildNodeObj, previousObjAtSameLevel, dictionary);
				opTreeItems.put(jsonChildNodeObj);
			}
			
			int size = opTreeItems.length();
			if(size>0)
				jsonCondObj.put("items", opTreeItems);

		}
	}
	
	public void buildJsSubQueryFromBOQuery(BOQuery boQuery, IContext ctx,
			DataProvider dataProvider, JSONObject jsonSubQueryObj, JSONObject previousObjAtSameLevel, 
			IDocumentInstance doc) throws Exception {

		Dictionary dictionary = DSLServicesHelper.getDictionaryService(ctx)
				.getDictionary(DSLServicesHelper.getWorkspace(ctx, doc));

		List existingSubQueryExpretions = (List) dictionary.getExpressions().get(dataProvider.getID());
		
		buildJsResultObjArrFromBOQuery(boQuery, ctx, dataProvider, jsonSubQueryObj, existingSubQueryExpretions);

		ConditionTreeNode cTree = boQuery.getConditionPart().getConditionTree();
		if (cTree != null) {
			JSONObject condTreeJSonObj = new JSONObject();
			buildJsFilterFromConditionTreeNode(ctx, dataProvider, cTree, condTreeJSonObj, previousObjAtSameLevel, dictionary);
			
			int size = condTreeJSonObj.length();
			if(size>0){
				
				jsonSubQueryObj.put("filter", condTreeJSonObj);
				
				if(condTreeJSonObj.has("invalidObj"))
					jsonSubQueryObj.put("invalidObj", true);
			}
			
		}
		
		List<DrillScopeObject> scopeObjects = boQuery.getDrillScopeObjects();
		if(scopeObjects!=null && scopeObjects.size()!=0){
			JSONArray scopeObjArr = new JSONArray();
			DataProviderService dataProviderService = (DataProviderService)Core.getService(
					DataProviderContextualService.class, ctx);
			DataSource ds = getDataSource(_dsList, dataProvider, dataProviderService, ctx);
			for (DrillScopeObject drillScopeObject : scopeObjects) {
				String identifier = drillScopeObject.getIdentifier();
				DataSourceElement objDSElement = ds.getDataSourceElement(identifier);
				
				if (objDSElement == null) {
					jsonSubQueryObj.put("invalidObj", true);
					continue;
				}
				JSONObject scopeObjJSonObj = new JSONObject();
				scopeObjJSonObj.put("Uuid", identifier);
				String objName = objDSElement.getName();
				scopeObjJSonObj.put("name", objName);
				scopeObjArr.put(scopeObjJSonObj);
			}
			
			if(scopeObjArr.length()>0){
				jsonSubQueryObj.put("scopeArr", scopeObjArr);
			}
		}
		
	}




	}
