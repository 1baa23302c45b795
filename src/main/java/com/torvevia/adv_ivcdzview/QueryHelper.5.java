package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.Attribute;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.FilterCapability;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.Level;
import com.sap.sl.dictionary.Dictionary;
import com.sap.sl.queryspec.AnalyticalFunction;
import com.sap.sl.queryspec.AnalyticalFunctionType;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.CalculatedMemberSetExpression;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConditionType;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.LevelSetExpression;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.MemberSelection;
import com.sap.sl.queryspec.MemberSelectionCompletion;
import com.sap.sl.queryspec.MemberSetExpression;
import com.sap.sl.queryspec.NamedSetSetExpression;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.PromptSetExpression;
import com.sap.sl.queryspec.QuerySetType;
import com.sap.sl.queryspec.RankCondition;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SetExpression;
import com.sap.sl.queryspec.SubQueryOperand;
import java.util.Iterator;
import java.util.List;

public class QueryHelper {

	public void buildJsComplexFilter(IContext ic, DataProvider dp, DataSource dataSource,
			ComparisonCondition condition, JSONObject operand, JSONObject conditionTreeNode, Dictionary dictionary) throws Exception {
		ConditionType ct = condition.getConditionType();
		if(ct == ConditionType.RANK || ct == ConditionType.PERCENT_RANK)
		{
			String resultIdentifier = condition.getItemIdentifier();
			if (resultIdentifier != null && !resultIdentifier.equals("")) {
				JSONArray resultArr=new JSONArray();
				resultArr.put(setResultObjectInfosForComplexFilter(resultIdentifier, dataSource, operand));
				operand.put("resultObjArr", resultArr);
				for (Iterator iter = condition.getOperands().iterator(); iter.hasNext();) {
					Operand logicOperand = (Operand) iter.next();
					if (logicOperand instanceof SubQueryOperand) {
						SubQueryOperand subQueryOperand = (SubQueryOperand) logicOperand;
						BOSubQuery subQuery = subQueryOperand.getSubQuery();
						for (Iterator iterator = subQuery.getConditions().iterator(); iterator.hasNext();) {
							ConditionTreeNode cnd = (ConditionTreeNode) iterator.next();
							if (cnd.getCondition() instanceof RankCondition) {
								RankCondition rankCond = (RankCondition) cnd.getCondition();
								RankCondition rankCondition = ((RankCondition) cnd.getCondition());
								for (Iterator iter3 = rankCond.getOperands().iterator(); iter3.hasNext();) {
									Operand op = (Operand) iter3.next();
									buildJsComplexFilterCondOperand(dataSource, dataSource.getDataSourceElement(resultIdentifier), op, operand);
								}
								AnalyticalFunction analyticalFunction = (AnalyticalFunction) rankCondition .getAnalyticalFunction();
								if (analyticalFunction != null) {
									operand.put("compareOperator", analyticalFunction.getFunctionType().getValue());
									String orderByIdentifier = null;									
									orderByIdentifier = analyticalFunction.getOrderByIdentifier();
									if (orderByIdentifier != null && !orderByIdentifier.equals(""))
									{
										if(!resultIdentifier.equalsIgnoreCase(orderByIdentifier))
										{
											JSONArray orderByArr=new JSONArray();
											orderByArr.put(setResultObjectInfosForComplexFilter(orderByIdentifier, dataSource, operand));
											operand.put("resultObjArr2", orderByArr);
										}
									}								
									List partitionByIdentifiers = analyticalFunction.getPartitionByIdentifiers();
									String partitionByIdentifier=null;
									JSONArray partitionByArr=new JSONArray();
									for (Iterator iter5 = partitionByIdentifiers.iterator(); iter5.hasNext();) {
										partitionByIdentifier = (String) iter5.next();	
										if(partitionByIdentifier!=null
												&&!partitionByIdentifier.equals("")
												)
										{
											partitionByArr.put(setResultObjectInfosForComplexFilter(partitionByIdentifier, dataSource, operand));
										}
									}
									if(partitionByArr.length()>0)
									{
										operand.put("resultObjArr3", partitionByArr);
									}
								}
							}
						}
						ConditionTreeNode conditionTreeNode2 = subQuery .getConditionPart().getConditionTree();
						if (conditionTreeNode2 != null) 
						{
							getFiltersFromComplexFilter(conditionTreeNode2, ic, dp, dataSource, condition, 
									operand, conditionTreeNode, dictionary);
						}	
					}
				}
			}
		}
		else if (ct == ConditionType.SUB_QUERY) {
			JSONArray resultObjArr=new JSONArray();
			resultObjArr.put(setResultObjectInfosForComplexFilter(condition.getItemIdentifier(), dataSource, operand));
			for (String s: (List<String>) (List) condition.getSecondaryItemsIdentifiers())
			{				
				resultObjArr.put(setResultObjectInfosForComplexFilter(s, dataSource, operand));
			}
			operand.put("resultObjArr", resultObjArr);
			for (Iterator iter = condition.getOperands().iterator(); iter.hasNext();) {
				Operand op = (Operand) iter.next();
				if (op instanceof SubQueryOperand) {
					SubQueryOperand subQueryOperand = (SubQueryOperand) op;
					BOSubQuery subQuery = subQueryOperand.getSubQuery();
					getCorrelationType(subQuery.getCorrelationType(), operand);
					JSONArray resultObjArr2=new JSONArray();
					String resultIdentifier = null;
					for (ResultObject resultObject: (List<ResultObject>) (List) subQuery.getResultObjects())
					{
						resultIdentifier=resultObject.getIdentifier();
						resultObjArr2.put(setResultObjectInfosForComplexFilter(resultIdentifier, dataSource, operand));
					}			
					operand.put("resultObjArr2", resultObjArr2);
					ConditionTreeNode ct2=subQuery.getConditionPart().getConditionTree();
					if(ct2==null) continue;
					getFiltersFromComplexFilter(ct2, ic, dp, dataSource, condition, 
							operand, conditionTreeNode, dictionary);
				}
			}
		}
	}

	public void getFiltersFromComplexFilter(ConditionTreeNode conditionTree, IContext ic, DataProvider dp,
			DataSource dataSource, ComparisonCondition condition, JSONObject operand, JSONObject conditionTreeNode,
			Dictionary dictionary) throws Exception {
		List children = conditionTree.getChildren();
		// a single operator child holds the actual filter items
		if (children.size() == 1) {
			ConditionTreeNode child = (ConditionTreeNode) conditionTree.getChildren().get(0);
			if (child instanceof ConditionOperatorNode) {
				children = child.getChildren();
			}
		}
		if (children.size() > 1) {
			JSONObject jsNode = new JSONObject();
			jsNode.put("className", "node");
			LogicalOperator logicalOperator = conditionTree.getLogicalOperator();
			if (logicalOperator == LogicalOperator.AND) {
				jsNode.put("operator", 0);
			} else if (logicalOperator == LogicalOperator.OR) {
				jsNode.put("operator", 1);
			}
			JSONArray items = new JSONArray();
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ConditionTreeNode child = (ConditionTreeNode) iter.next();
				JSONObject jsItem = new JSONObject();
				buildJsFilterFromConditionTreeNode(ic, dp, child, jsItem, conditionTreeNode, dictionary);
				items.put(jsItem);
			}
			if (items.length() > 0) {
				jsNode.put("items", items);
			}
			operand.put("filter", jsNode);
		} else {
			JSONObject jsItem = new JSONObject();
			buildJsFilterFromConditionTreeNode(ic, dp, conditionTree, jsItem, conditionTreeNode, dictionary);
			JSONArray items = new JSONArray();
			items.put(jsItem);
			JSONObject jsNode = new JSONObject();
			jsNode.put("className", "node");
			if (items.length() > 0) {
				jsNode.put("items", items);
			}
			operand.put("filter", jsNode);
		}
	}

	public static void getCorrelationType(CorrelationType ct, JSONObject operand) throws JSONException
	{
		if (ct.equals(CorrelationType.ALL)) {
			operand.put("correlationType", "All");
		} else if (ct.equals(CorrelationType.ANY)) {
			operand.put("correlationType", "Any");
		} else if (ct.equals(CorrelationType.NONE)) {
			operand.put("correlationType", "None");
		} else {
			operand.put("correlationType", "Foreach");
		}
	}

	public static boolean isDate(DataType dt) {
		if(dt!=null)
			switch (dt) {
			case CALENDAR_DATE: case DATE: case DATE_TIME:
				return true;
			default:
				break;
			}
		return false;
	}
	
	public static JSONArray getFilterOperators(DataSource dataSource, String identifier,ConditionType ct) throws JSONException {
		JSONArray filterOperators = new JSONArray();
		List<com.sap.sl.datasource.ComparisonOperator> operators = null;
		com.sap.sl.datasource.ComparisonOperator[] operatorsSl;
		FilterCapability capability = dataSource.getQueryCapability().getFilterCapability();
		if (capability != null) {
			BusinessObject blItem = null;
			DataSourceElement element = (DataSourceElement) dataSource.getDataSourceElement(identifier);
			if (element instanceof BusinessObject) {
				blItem = (BusinessObject) element;
			}
			if (blItem instanceof Attribute) {
				blItem = ((Attribute) blItem).getParent();
			}
			if (blItem instanceof Hierarchy) {
				switch (((Hierarchy) blItem).getType()) {
				case LEVEL_BASED:
					operators = (List<com.sap.sl.datasource.ComparisonOperator>) capability.getSupportedLevelBasedHierarchyComparisonOperators();
					break;
				default:
					operators = (List<com.sap.sl.datasource.ComparisonOperator>) capability.getSupportedValueBasedHierarchyComparisonOperators();
				}
			} else {
				operators = (List<com.sap.sl.datasource.ComparisonOperator>) capability.getSupportedComparisonOperators();
			}
			if (operators != null) {
				if (ct == ConditionType.RANK) {
					AnalyticalFunctionType planned[] = { AnalyticalFunctionType.TOP,
							AnalyticalFunctionType.BOTTOM,
							AnalyticalFunctionType.TOP_PERCENT,
							AnalyticalFunctionType.BOTTOM_PERCENT };

					for (AnalyticalFunctionType op : planned) {
						filterOperators.put(op.getValue());
					}
				} else {
					boolean isDateOrNumericItem = false;
					if (ct == ConditionType.SUB_QUERY) {
						operatorsSl = new com.sap.sl.datasource.ComparisonOperator[] {
								com.sap.sl.datasource.ComparisonOperator.IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.NOT_IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.EQUAL,
								com.sap.sl.datasource.ComparisonOperator.NOT_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.LESS,
								com.sap.sl.datasource.ComparisonOperator.LESS_OR_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.GREATER,
								com.sap.sl.datasource.ComparisonOperator.GREATER_OR_EQUAL

						};
					} else {
						operatorsSl = new com.sap.sl.datasource.ComparisonOperator[] {
								com.sap.sl.datasource.ComparisonOperator.IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.NOT_IN_LIST,
								com.sap.sl.datasource.ComparisonOperator.EQUAL,
								com.sap.sl.datasource.ComparisonOperator.NOT_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.GREATER,
								com.sap.sl.datasource.ComparisonOperator.GREATER_OR_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.LESS,
								com.sap.sl.datasource.ComparisonOperator.LESS_OR_EQUAL,
								com.sap.sl.datasource.ComparisonOperator.BETWEEN,
								com.sap.sl.datasource.ComparisonOperator.NOT_BETWEEN,
								com.sap.sl.datasource.ComparisonOperator.IS_NULL,
								com.sap.sl.datasource.ComparisonOperator.NOT_IS_NULL,
								com.sap.sl.datasource.ComparisonOperator.LIKE,
								com.sap.sl.datasource.ComparisonOperator.NOT_LIKE,
								com.sap.sl.datasource.ComparisonOperator.BOTH,
								com.sap.sl.datasource.ComparisonOperator.EXCEPT,};
					}
					if (blItem instanceof BusinessObject) {
						DataType dt = getDataType((BusinessObject) blItem);
						isDateOrNumericItem = isDate(dt) || (dt == DataType.NUMERIC);
					}
					for (com.sap.sl.datasource.ComparisonOperator co : operatorsSl) {
						if (operators.contains(co)) {
							if (co.equals(com.sap.sl.datasource.ComparisonOperator.LIKE)
									|| co.equals(com.sap.sl.datasource.ComparisonOperator.NOT_LIKE)) {
								if (!isDateOrNumericItem) {
									filterOperators.put(co.getValue());
								}
							} else filterOperators.put(co.getValue());
						}
					}
				}
			}
		}
		return filterOperators;
	}
	
	private static ComparisonOperator
	adaptOperatorSLToQuerySpec(com.sap.sl.datasource.ComparisonOperator op)
	{
		ComparisonOperator result = null;

		switch (op) {
		case BETWEEN:
			result = ComparisonOperator.BETWEEN; break;
		case BOTH:
			result = ComparisonOperator.BOTH; break;
		case EQUAL:
			result = ComparisonOperator.EQUAL; break;
		case EXCEPT:
			result = ComparisonOperator.EXCEPT; break;
		case EXISTS:
			result = ComparisonOperator.EXISTS; break;
		case GREATER:
			result = ComparisonOperator.GREATER; break;
		case GREATER_OR_EQUAL:
			result = ComparisonOperator.GREATER_OR_EQUAL; break;
		case IN_LIST:
			result = ComparisonOperator.IN_LIST; break;
		case IS_NULL:
			result = ComparisonOperator.IS_NULL; break;
		case LESS:
			result = ComparisonOperator.LESS; break;
		case LESS_OR_EQUAL:
			result = ComparisonOperator.LESS_OR_EQUAL; break;
		case LIKE:
			result = ComparisonOperator.LIKE; break;
		case NOT_BETWEEN:
			result = ComparisonOperator.NOT_BETWEEN; break;
		case NOT_EQUAL:
			result = ComparisonOperator.NOT_EQUAL; break;
		case NOT_IN_LIST:
			result = ComparisonOperator.NOT_IN_LIST; break;
		case NOT_IS_NULL:
			result = ComparisonOperator.NOT_IS_NULL; break;
		case NOT_LIKE:
			result = ComparisonOperator.NOT_LIKE; break;
		}

		return result;
	}
	
	private static com.sap.sl.datasource.ComparisonOperator
	adaptOperatorQuerySpecToSL(ComparisonOperator op)
	{
		com.sap.sl.datasource.ComparisonOperator result = null;

		switch (op) {
		case BETWEEN:
			result = com.sap.sl.datasource.ComparisonOperator.BETWEEN; break;
		case BOTH:
			result = com.sap.sl.datasource.ComparisonOperator.BOTH; break;
		case EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.EQUAL; break;
		case EXCEPT:
			result = com.sap.sl.datasource.ComparisonOperator.EXCEPT; break;
		case EXISTS:
			result = com.sap.sl.datasource.ComparisonOperator.EXISTS; break;
		case GREATER:
			result = com.sap.sl.datasource.ComparisonOperator.GREATER; break;
		case GREATER_OR_EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.GREATER_OR_EQUAL; break;
		case IN_LIST:
			result = com.sap.sl.datasource.ComparisonOperator.IN_LIST; break;
		case IS_NULL:
			result = com.sap.sl.datasource.ComparisonOperator.IS_NULL; break;
		case LESS:
			result = com.sap.sl.datasource.ComparisonOperator.LESS; break;
		case LESS_OR_EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.LESS_OR_EQUAL; break;
		case LIKE:
			result = com.sap.sl.datasource.ComparisonOperator.LIKE; break;
		case NOT_BETWEEN:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_BETWEEN; break;
		case NOT_EQUAL:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_EQUAL; break;
		case NOT_IN_LIST:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_IN_LIST; break;
		case NOT_IS_NULL:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_IS_NULL; break;
		case NOT_LIKE:
			result = com.sap.sl.datasource.ComparisonOperator.NOT_LIKE; break;
		}

		return result;
	}
	
	public void buildQueries(IDocumentInstance document, IContext ic, JSONArray documentQueries) throws Exception {
		for(int i = 0; i < documentQueries.length(); i ++) {
			buildQuery(document, ic, documentQueries.getJSONObject(i));
		}
	}

	public static int getQuerySetType(QuerySetType type, boolean excludedTrue)
	{
		int returnType = 0;
		switch (type.getValue()) {
		case 7:
			returnType=(excludedTrue)?1:0;
			break;
		case 3:
			returnType=(excludedTrue)?5:4;
			break;
		case 5:
			returnType=(excludedTrue)?7:6;
			break;
		case 6:
			returnType=(excludedTrue)?11:10;
			break;
		case 1:
			returnType=(excludedTrue)?9:8;
			break;
		case 2:
			returnType=(excludedTrue)?3:2;
			break;
		case 11:
			returnType=(excludedTrue)?15:14;
			break;
		case 8:
			returnType=16;
			break;
		case 12:
			returnType=(excludedTrue)?13:12;
			break;
		case 10:
			returnType=17;
			break;
		case 9:
			returnType=18;
			break;					
		default:
			break;
		}
		return returnType;
	}

	
	
	
	public void buildJsRelativeDepth(DataSource dataSource, ResultObject resultObject, JSONObject resultObjContainer,
			DataType dataTypeResObj) throws JSONException {
			MemberSelection memberSelection=resultObject.getMemberSelection();
			if(memberSelection!=null)
			{
				MemberSelectionCompletion memberSelectionCompletion=memberSelection.getMemberSelectionCompletion();
				if(memberSelectionCompletion!=null)
				{
					int relativeDepth=memberSelectionCompletion.getRelativeDepth();
					resultObjContainer.put("maxDepth", relativeDepth);
					if(relativeDepth!=-1)
					{
						JSONArray members = new JSONArray();
						JSONObject jsMember = new JSONObject();
						jsMember.put("type", 21);
						jsMember.put("distance", memberSelectionCompletion.getRelativeDepth());
						jsMember.put("querySetType", 24);
						members.put(jsMember);
						resultObjContainer.put("members", members);
					}
				}
			}
	}
	
	public void buildJsMemberSelection(DataSource dataSource, ResultObject resultObject, JSONObject resultObjContainer,
			DataType dataTypeResObj) throws JSONException {
			MemberSelection memberSelection=resultObject.getMemberSelection();
			if(memberSelection!=null)
			{
				JSONArray members = new JSONArray();
				resultObjContainer.put("members", members);
				int memberCount = 0;
				List<SetExpression> seList = memberSelection.getSetExpressions();
				for (SetExpression se : seList) {
					JSONObject jsMember = new JSONObject();
					if (se instanceof MemberSetExpression) {
						QuerySetType type = null;
						MemberSetExpression mse = (MemberSetExpression) se;
						jsMember.put("type", 21);
						type = mse.getType();
						jsMember.put("querySetType", QueryHelper.getQuerySetType(type, mse
								.isExcluded()));
						String muResultObjName = "";
						if (type == QuerySetType.ALL_MEMBERS) {
							DataSourceElement element = (DataSourceElement) dataSource.getDataSourceElement(memberSelection.getHierarchyIdentifier());
							if (element instanceof BusinessLayerItem) {
							    muResultObjName=((BusinessLayerItem)element).getName();
							}
						}
						if (muResultObjName.isEmpty()) {
							muResultObjName = mse.getMemberCaption();
						}
						if (muResultObjName.isEmpty()) {
							jsMember.put("resultObjName", resultObject.getName());
						}
						jsMember.put("name", muResultObjName);
						{
							if (type == QuerySetType.HIERARCHY_MEMBERS_LEVEL
									|| type == QuerySetType.HIERARCHY_MEMBERS_DISTANCE
							) {
								jsMember.put("distance", mse.getDistance());
							} else {
								if (type == QuerySetType.DESCENDANTS_BY_LEVEL
										|| type == QuerySetType.DESCENDANTS_BY_DISTANCE) {
									int nDescendants = mse.getDistance();
									jsMember.put("distance", nDescendants);
									int untilLevel = nDescendants + mse.getMemberDepth();
									if (type == QuerySetType.DESCENDANTS_BY_LEVEL) {
										DataSourceElement element = dataSource.getDataSourceElement(memberSelection.getHierarchyIdentifier());
										if (element instanceof Hierarchy) {
											List<Level> levels = ((Hierarchy) element).getLevels();
											if (levels.size() > untilLevel) {
												Level lvl = (Level) levels.get(untilLevel);
												jsMember.put(
														"untilLevelName",
														lvl.getName());
												jsMember.put(
														"descendantsUntilLevel",
														untilLevel);
											}
										}
									} else // DESCENDANTS_BY_DISTANCE
									{
										jsMember.put("descendantsUntilRange",
												untilLevel);
									}
								}
								jsMember.put("key", mse.getMemberKey());
								List<String> paths = mse.getMemberPaths();
								JSONArray jsPaths = new JSONArray();
								JSONObject path = null;
								for (int i = 0; i < paths.size(); i++) {
									try {
										path = new JSONObject(paths.get(i));
									} catch (JSONException e) {
										path = new JSONObject();
										path.put("key", paths.get(i));
										path.put("caption", mse.getMemberCaption());
									}
									jsPaths.put(path);
								}
								jsMember.put("path", jsPaths);
								jsMember
										.put("levelUuid", mse.getLevelIdentifier());
								jsMember.put("levelIndex",
										(paths.size() > 0) ? (paths.size() - 1)
												: 0);
							}
						}
					} else if (se instanceof LevelSetExpression) {
						LevelSetExpression lse = (LevelSetExpression) se;
						String uuid = lse.getLevelIdentifier();
						jsMember.put("key", uuid);
						jsMember.put("name", dataSource.getDataSourceElement(uuid)
								.getName());
						jsMember.put("type", 10);
						jsMember.put("querySetType", lse.isExcluded() ? 20 : 19);

					} else if (se instanceof NamedSetSetExpression) {
						NamedSetSetExpression nsse = (NamedSetSetExpression) se;
						String uuid = nsse.getNamedSetIdentifier();
						jsMember.put("key", uuid);
						jsMember.put("name", dataSource.getDataSourceElement(uuid)
								.getName());
						jsMember.put("type", 17);
						jsMember.put("querySetType", 21);
					} else if (se instanceof CalculatedMemberSetExpression) {
						CalculatedMemberSetExpression cmse = (CalculatedMemberSetExpression) se;
						String uuid = cmse.getCalculatedMemberIdentifier();
						jsMember.put("key", uuid);
						jsMember.put("name", dataSource.getDataSourceElement(uuid)
								.getName());
						jsMember.put("type", 19);
						jsMember.put("querySetType", 22);
					} else if (se instanceof PromptSetExpression) {
						PromptSetExpression pse = (PromptSetExpression) se;
					    jsMember.put("name", pse.getQuestion());
						jsMember.put("type", 22);
						jsMember.put("isPersistent", pse.isPersistent());
						jsMember.put("querySetType", 23);
						List defaultValues = pse.getDefaultValues();
						if (defaultValues.size() > 0) {
							buildJsPromptDefaultValues(defaultValues, jsMember,
									dataTypeResObj);
						}
					}
					members.put(memberCount++, jsMember);
				}
			}
	}
}
