package com.torvevia.adv_ivcdzview;

import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Field;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataType;
import com.sap.sl.member.Member;
import com.sap.sl.member.MemberFactory;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.HierarchicalValue;
import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.queryexecutionplan.util.ParameterAnswerFactory;
import com.sap.sl.queryspec.AnalyticalFunctionType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.Condition;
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
import com.sap.sl.queryspec.PeriodQueryPromptOperand;
import com.sap.sl.queryspec.PeriodType;
import com.sap.sl.queryspec.PredefinedCondition;
import com.sap.sl.queryspec.PromptOperand;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SetOperand;
import com.sap.sl.queryspec.SetOperator;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.UniversePromptOperand;
import com.sap.sl.queryspec.util.QuerySpecHelper;
import com.sap.sl.queryspec.util.factories.DrillScopeFactory;
import com.sap.sl.queryspec.util.factories.OperandFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import java.util.ArrayList;
import java.util.List;

public class QueryHelper
{
	private String _valuesSepChar = ";";

	public HierarchicalValue createHierarchicalValue(String caption, String key, int dataType) throws Exception
	{
		Member mbr = MemberFactory.eINSTANCE.createMember();
		mbr.setCaptionField(createFieldOnDataType(caption, dataType));
		Field fld = createKeyField(key);
		if (fld != null)
			mbr.setKeyField(fld);

		return ParameterHelper.createHierarchicalValue(mbr);
	}// createHierarchicalValue

	/**
	 * Returns true for "isEqualTo" and "!isEqualTo" conditions
	 * 
	 * @param cc
	 * @return
	 */
	private boolean isMonoValueOperator(ComparisonCondition cc)
	{
		return cc.getComparisonOperator() == ComparisonOperator.EQUAL || cc.getComparisonOperator() == ComparisonOperator.NOT_EQUAL;
	} // isMonoValueOperator

	public void addConstantOperand(ComparisonCondition cc, JSONObject operand) throws Exception
	{
		String constantValue = operand.getString("constant");
		String constVal[] = { constantValue };
		if (!isMonoValueOperator(cc))
		{
			constVal = constantValue.split(_valuesSepChar);
		}
		ConstantOperand odInfo = OperandFactory.createConstantOperand();
		String NullLabel = getEmptyLabel();
		int dataType = operand.getInt("dataType");
		for (int i = 0; i < constVal.length; i++)
		{
			if (constVal[i].equals(NullLabel))
				constVal[i] = "";
			FlatValue fv = ParameterHelper.createFlatValue(createFieldOnDataType(constVal[i], dataType));
			odInfo.getMembers().add(fv);
		}
		cc.getOperands().add(odInfo);

	} // addConstantOperand

	public static void getHierarchicalPath(JSONObject hier, HierarchicalValue hv) throws JSONException
	{
		if (hier.has("path"))
		{
			JSONArray path = hier.getJSONArray("path");
			JSONObject fixObj = null;
			for (int i = 0; i < path.length(); i++)
			{
				fixObj = path.getJSONObject(i);
				String caption = fixObj.getString("caption");
				String key = null;
				if (fixObj.has("key"))
					key = fixObj.getString("key");
				FlatValue fv = ParameterHelper.createFlatValue(caption, key);
				hv.getValuePath().add(fv);
			}
		}
	} // getHierarchicalPath

	public void addLovOperand(ComparisonCondition cc, JSONObject operand) throws Exception
	{
		boolean isHierarchical = operand.getBoolean("isHier");
		JSONArray lov = operand.getJSONArray("lov");
		ConstantOperand co = null;
		HierarchicalConstantOperand ho = null;
		if (isHierarchical)
			ho = OperandFactory.createHierarchicalConstantOperand();
		else
			co = OperandFactory.createConstantOperand();
		String NullLabel = getEmptyLabel();
		int dataType = operand.getInt("dataType");
		for (int i = 0; i < lov.length(); i++)
		{
			JSONObject val = lov.getJSONObject(i);
			String caption;
			caption = val.getString("caption");
			if (isHierarchical)
			{
				String key = null;
				if (val.has("key"))
					key = val.getString("key");
				int id = caption.lastIndexOf("\\");
				if (id > 0)
					caption = caption.substring(id + 1);

				HierarchicalValue hv = createHierarchicalValue(caption, key, dataType);
				getHierarchicalPath(val, hv);

				ho.getAnswerValues().add(hv);
			}
			else
			{
				if (caption.equals(NullLabel))
					caption = "";
				Field captionField = createFieldOnDataType(caption, dataType);
				String key = null;
				if (val.has("key"))
					key = val.getString("key");

				FlatValue fv = ParameterHelper.createFlatValue(captionField, createKeyField(key));
				co.getMembers().add(fv);
			}
		}
		Object o = isHierarchical ? (Object) ho : co;
		cc.getOperands().add(o);
	} // addLovOperand

	public void addUnvOrQueryPromptOperand(ComparisonCondition cc, JSONObject operand, boolean isPeriod, int pos) throws Exception
	{
		JSONObject jsonPrompt = operand.getJSONObject("prompt");
		boolean isUniversePrompt = jsonPrompt.getBoolean("isUnvPrompt");
		PromptOperand promptOperand = null;
		if (isUniversePrompt)
			promptOperand = addUnvPromptOperand(cc, operand);
		else
			promptOperand = addQueryPromptOperand(cc, operand, isPeriod, pos);

		if (!isPeriod && promptOperand != null)
		{
			cc.getOperands().add(promptOperand);
		}
	} // addUnvOrQueryPromptOperand

	public static void addObjectOperand(ComparisonCondition dpo, JSONObject operand) throws JSONException
	{
		JSONObject jsonObject = operand.getJSONObject("object");
		String uuid = jsonObject.getString("Uuid");
		String name = jsonObject.getString("name");
		ObjectOperand objo = OperandFactory.createObjectOperand();
		objo.setObjectIdentifier(uuid);
		objo.setName(name);
		dpo.getOperands().add(objo);
	} // addObjectOperand

	public static void addQueryOnQueryOperand(ComparisonCondition cc, JSONObject operand) throws JSONException
	{
		JSONObject jsonObject = operand.getJSONObject("object");
		String uuid = jsonObject.getString("id");

		String correlType = jsonObject.getString("correlationType");

		if (correlType.equals("all"))
			cc.setCorrelationType(CorrelationType.ALL);
		else if (correlType.equals("any"))
			cc.setCorrelationType(CorrelationType.ANY);
		else
			cc.setCorrelationType(CorrelationType.NONE);

		cc.setNot(false);

		DataProviderOperand dpo = OperandFactory.createDataProviderOperand();
		dpo.setReferencedDPObject(uuid);
		cc.getOperands().add(dpo);
	} // addQueryOnQueryOperand

	public static void addPromptOperand(PromptOperand p, JSONObject operand) throws JSONException
	{
		p.setOptional(operand.getBoolean("optionalPrompt"));
		if (operand.has("selOnlyFromList"))
		{
			JSONObject b = operand.getJSONObject("selOnlyFromList");
			p.setFree(!b.getBoolean("value"));
		}

		if (operand.has("userPos"))
			if (operand.getInt("userPos") != -1)
				p.setUserPosition(operand.getInt("userPos"));
	} // addPromptOperand

	public static UniversePromptOperand addUnvPromptOperand(ComparisonCondition cc, JSONObject operand) throws JSONException
	{
		UniversePromptOperand dunpo;
		JSONObject jsonPrompt = operand.getJSONObject("prompt");
		dunpo = OperandFactory.createUniversePromptOperand();
		addPromptOperand(dunpo, jsonPrompt);
		dunpo.setPromptIdentifier(jsonPrompt.getString("Uuid"));

		return dunpo;
	} // addUnvPromptOperand

	public void setPromptDefaultValues(List<AnswerValue> defValues, JSONArray arr, int dataType, boolean isHierarchical) throws Exception
	{
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject obj = arr.getJSONObject(i);
			String caption = obj.getString("caption");
			String key = null;
			if (obj.has("key"))
				key = obj.getString("key");
			AnswerValue av = null;
			Field keyField = createKeyField(key);
			if (!isHierarchical)
				av = ParameterAnswerFactory.createFlatValue(createFieldOnDataType(caption, dataType), keyField);
			else
			{
				int id = caption.lastIndexOf("\\");
				if (id > 0)
					caption = caption.substring(id + 1);

				av = ParameterAnswerFactory.createHierarchicalValue(createFieldOnDataType(caption, dataType), keyField);

				QueryHelper.getHierarchicalPath(obj, (HierarchicalValue) av);
			}
			defValues.add(av);
		}
	} // setPromptDefaultValues

	public QueryPromptOperand addQueryPromptOperand(ComparisonCondition cc, JSONObject operand, boolean isPeriod, int pos) throws Exception
	{
		QueryPromptOperand qpo = null;

		JSONObject qobj = operand.getJSONObject("prompt");
		if (!isPeriod)
		{
			qpo = OperandFactory.createQueryPromptOperand();
			addPromptOperand(qpo, qobj);
			qpo.setLovIdentifier(qobj.getString("Uuid"));
			qpo.setQuestion(qobj.getString("promptTxt"));

			if (qobj.has("withLOV"))
			{
				JSONObject oa = qobj.getJSONObject("withLOV");
				if (!oa.getBoolean("disable"))
					qpo.setWithLov(oa.getBoolean("value"));
			}
			qpo.setPersistent(qobj.getBoolean("keepLastValueSelected"));
			if (qobj.getInt("userPos") != -1)
				qpo.setUserPosition(qobj.getInt("userPos"));
			qpo.getDefaultValues().clear();
			JSONArray arr = null;
			try
			{
				arr = qobj.getJSONArray("lovArr");
			} catch (JSONException e)
			{
				cc.getOperands().add(qpo);
				return qpo;
			}
			int dataType = qobj.getInt("dataType");
			boolean isH = qobj.getBoolean("isHier");
			setPromptDefaultValues(qpo.getDefaultValues(), arr, dataType, isH);
		}
		else
		{
			// period prompts are attached to the set operand of the set condition
			PeriodQueryPromptOperand pqpo = OperandFactory.createPeriodQueryPromptOperand();
			SetComparisonCondition scc = (SetComparisonCondition) cc;
			SetOperand so = (SetOperand) scc.getOperands().get(0);
			pqpo.setBusinessSetIdentifier(cc.getItemIdentifier());
			SetOperator op = so.getSetOperator();
			if (op == SetOperator.MEMBERS_AT)
				pqpo.setPeriodType(PeriodType.COMPLEX);
			else if (op == SetOperator.JOINERS)
				pqpo.setPeriodType(PeriodType.MIN);
			else if (op == SetOperator.LEAVERS)
				pqpo.setPeriodType(PeriodType.MAX);

			addPromptOperand(pqpo, qobj);
			pqpo.setLovIdentifier(qobj.getString("Uuid"));
			pqpo.setQuestion(qobj.getString("promptTxt"));

			if (qobj.has("withLOV"))
			{
				JSONObject oa = qobj.getJSONObject("withLOV");
				if (!oa.getBoolean("disable"))
					pqpo.setWithLov(oa.getBoolean("value"));
			}
			pqpo.setPersistent(qobj.getBoolean("keepLastValueSelected"));

			if (qobj.has("lovArr"))
			{
				JSONArray arr = qobj.getJSONArray("lovArr");
				pqpo.getDefaultValues().clear();
				DataType.DATE_TIME.getValue();
				setPromptSetDefaultValues(pqpo.getDefaultValues(), arr);
			}

			if (qobj.has("userPos"))
				qobj.getInt("userPos");

			if (pos == 0)
				so.setFirstPromptPeriod(pqpo);
			else
				so.setSecondPromptPeriod(pqpo);

			return pqpo;
		}
		return qpo;
	} // addQueryPromptOperand

	public void setPromptSetDefaultValues(List<AnswerValue> defValues, JSONArray arr) throws Exception
	{
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject obj = arr.getJSONObject(i);
			String caption = null, key = null;
			if (obj.has("caption"))
				caption = obj.getString("caption");
			String value = caption;

			// the caption is used both as value and as key
			key = value;

			Field keyField = createKeyField(key);
			Field valueField = CommonFactory.eINSTANCE.createField();
			valueField.setString(caption);
			AnswerValue av = ParameterAnswerFactory.createFlatValue(valueField, keyField);
			defValues.add(av);
		}
	} // setPromptSetDefaultValues

	public void addOperandInComparisonCondition(ComparisonCondition cc, JSONArray arr, boolean isPeriod) throws Exception
	{
		int len = arr.length();
		for (int i = 0; i < len; i++)
		{
			try
			{
				JSONObject operand = arr.getJSONObject(i);
				int type = operand.getInt("type");
				if (type == 0)
					addConstantOperand(cc, operand);
				else if (type == 1)
					addLovOperand(cc, operand);
				else if (type == 2)
					addUnvOrQueryPromptOperand(cc, operand, isPeriod, i); // boolean to know if it's a prompt for a set condition
				else if (type == 3)
					addObjectOperand(cc, operand);
				else if (type == 4 || type == 5)
					addQueryOnQueryOperand(cc, operand);
			} catch (JSONException e)
			{
			}
		}
	} // addOperandInComparisonCondition

	/**
	 * add a condition in the querySpec
	 */
	public void addCondition(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> cndVec, DataSource ds) throws Exception
	{
		ConditionType type = ConditionType.get(arg.getInt("condType"));
		if (type == ConditionType.PREDEFINED)
		{

			if (arg.has("set"))// it is a predefined setcondition
				addSetCondition(query, (ConditionOperatorNode) curNode, arg, ds);
			else
			{
				PredefinedCondition pcg = QuerySpecFactoryHelper.addPredefinedConditionNode(query, (ConditionOperatorNode) curNode);
				pcg.setItemIdentifier(arg.getString("Uuid"));
				pcg.setItemName(arg.getString("name"));
			}

		}
		else if (type == ConditionType.COMPARISON)
		{
			ComparisonCondition cc = null;
			boolean isPeriodCondition = arg.has("set");
			if (isPeriodCondition)
				cc = addSetComparisonCondition(query, (ConditionOperatorNode) curNode, arg, ds);// it is a comparison setcondition
			else
			{
				cc = QuerySpecFactoryHelper.addComparisonConditionNode(query, (ConditionOperatorNode) curNode);
				cc.setItemIdentifier(arg.getString("Uuid"));
				cc.setItemName(arg.getString("name"));
				cc.setComparisonOperator(ComparisonOperator.get(arg.getInt("compareOperator")));
			}

			if (arg.has("operands"))
				addOperandInComparisonCondition(cc, arg.getJSONArray("operands"), isPeriodCondition);
		}
		else if (type == ConditionType.SUB_QUERY)
		{
			com.sap.sl.datasource.ComparisonOperator compOperator = com.sap.sl.datasource.ComparisonOperator.get(arg.getInt("compareOperator"));
			ComparisonOperator operator = adaptOperatorSLToQuerySpec(compOperator);

			CorrelationType correlationType = CorrelationType.ANY;
			int cType = arg.optInt("correlationType", -1);
			if (cType != -1)
				correlationType = CorrelationType.get(arg.getInt("correlationType"));
			List<String> listLeft = new ArrayList<String>();
			JSONArray resultObjArr = arg.getJSONArray("resultObjArr");
			for (int i = 0; i < resultObjArr.length(); i++)
			{
				listLeft.add(resultObjArr.getJSONObject(i).getString("Uuid"));
			}
			List<String> listRight = new ArrayList<String>();

			JSONArray resultObjArr2 = arg.getJSONArray("resultObjArr2");
			for (int i = 0; i < resultObjArr2.length(); i++)
			{
				listRight.add(resultObjArr2.getJSONObject(i).getString("Uuid"));
			}

			BOSubQuery subQuery = null;

			ComparisonCondition cc = QuerySpecHelper.createSubQueryFilter(query, (ConditionOperatorNode) curNode, listLeft, operator, correlationType, listRight,
					null);

			JSONObject nodeFilter = arg.optJSONObject("filter");
			if (cc != null)
			{
				if (!cc.getOperands().isEmpty())
				{
					if (nodeFilter == null || nodeFilter.length() <= 0)
					{
						return;
					}
					LogicalOperator nodeOperator = LogicalOperator.AND;
					int op = nodeFilter.optInt("operator");
					if (op != -1)
					{
						if (op == 0)
							nodeOperator = LogicalOperator.AND;
						else
							nodeOperator = LogicalOperator.OR;
					}
					SubQueryOperand subQueryOperand = ((SubQueryOperand) cc.getOperands().get(0));
					subQuery = subQueryOperand.getSubQuery();
					ConditionOperatorNode subQueryNode = QuerySpecFactoryHelper.createConditionOperatorNode(subQuery, nodeOperator);
					addConditionsInBOQuery(subQuery, subQueryNode, nodeFilter, cndVec, ds, true);
				}
			}
		}
		else if (type == ConditionType.PERCENT_RANK || type == ConditionType.RANK)
		{
			AnalyticalFunctionType compOperator = AnalyticalFunctionType.get(arg.getInt("compareOperator"));
			boolean prompt = false;
			String queryPrompt = "";
			String optionSample = "";
			String optionTail = "";
			int count = 10;
			int sampleSize = 10;
			boolean archPath = false;
			String refObjId = arg.getJSONArray("resultObjArr").getJSONObject(0).getString("Uuid");
			JSONArray array = arg.optJSONArray("resultObjArr2");
			String rankObjId = null;
			if (array != null)
				rankObjId = arg.getJSONArray("resultObjArr2").getJSONObject(0).getString("Uuid");

			List<String> archObjId = new ArrayList<String>();
			array = arg.optJSONArray("resultObjArr3");
			if (array != null)
			{
				archPath = true;
				for (int i = 0; i < array.length(); i++)
				{
					String idx = array.getJSONObject(i).getString("Uuid");
					archObjId.add(idx);
				}
			}

			JSONObject operand = arg.getJSONArray("operands").getJSONObject(0);
			int type1 = operand.getInt("type");
			if (type1 == 2)
			{
				queryPrompt = operand.getJSONObject("prompt").getString("promptTxt");
				prompt = true;
			}
			if (type1 == 0)
				count = operand.getInt("constant");

			BOSubQuery subQuery = QuerySpecHelper.addRankSubQueryCondition(query, (ConditionOperatorNode) curNode, compOperator, prompt, queryPrompt, count,
					prompt ? 0 : sampleSize, refObjId, rankObjId, archPath ? archObjId : null);

			JSONObject nodeFilter = arg.optJSONObject("filter");

			if (nodeFilter != null && nodeFilter.length() > 0)
			{
				LogicalOperator nodeOperator = LogicalOperator.AND;
				int op = nodeFilter.optInt("operator");
				if (op != -1)
				{
					if (op == 0)
						nodeOperator = LogicalOperator.AND;
					else
						nodeOperator = LogicalOperator.OR;
				}

				ConditionOperatorNode subQueryNode = QuerySpecFactoryHelper.createConditionOperatorNode(subQuery, nodeOperator);
				addConditionsInBOQuery(subQuery, subQueryNode, nodeFilter, cndVec, ds, true);
			}

		}

	} // addCondition

	public void addConditionFromFilterContainer(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> ctv, DataSource ds, boolean isSubquery)
			throws Exception
	{
		ConditionTreeNode containerNode;
		// create the root (AND / OR)
		int and_or = arg.getInt("operator");
		if (!isSubquery)
		{
			containerNode = QuerySpecFactoryHelper.insertCondition(query.getConditionPart(), (and_or == 0) ? LogicalOperator.AND : LogicalOperator.OR, curNode, -1);
		}
		else
		{
			// use the query's condition tree root, or its last operator child node
			ConditionTreeNode childRoot = query.getConditionPart().getConditionTree();
			containerNode = childRoot;
			if (childRoot.getChildren().size() > 0)
			{
				for (ConditionTreeNode tn : (List<ConditionTreeNode>) (List<?>) childRoot.getChildren())
				{
					if (tn.getLogicalOperator() != LogicalOperator.NULL)
					{
						if (tn instanceof ConditionOperatorNode)
							containerNode = tn;
					}
				}
			}
		}

		if (arg.has("items"))
		{
			JSONArray items = arg.getJSONArray("items");
			int len = items.length();
			for (int i = 0; i < len; i++)
			{
				if (items.isNull(i))
					continue;
				JSONObject obj = items.getJSONObject(i);
				addConditionsInBOQuery(query, containerNode, obj, ctv, ds);
			}
		}
	}

	public void addConditionsInBOQuery(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> cndVec, DataSource ds) throws Exception
	{
		addConditionsInBOQuery(query, curNode, arg, cndVec, ds, false);
	} // addConditionsInQuery

	/**
	 * add a condition (a folder or a leaf) in the node curNode
	 */
	public void addConditionsInBOQuery(BOQuery query, ConditionTreeNode curNode, JSONObject arg, List<Condition> cndVec, DataSource ds, boolean isSubquery)
			throws Exception
	{
		ConditionTreeNode treeNode = curNode;
		// if an invalid item, cut the css arborescence
		if (arg.has("invalidObj"))
			return;
		// else propagate the tree creation
		String itemPack = arg.getString("className");
		if (itemPack.compareToIgnoreCase("node") == 0) // OR / AND
		{
			addConditionFromFilterContainer(query, treeNode, arg, cndVec, ds, isSubquery);
		}
		else if (itemPack.compareToIgnoreCase("item") == 0) // condition on a data object
		{
			addCondition(query, treeNode, arg, cndVec, ds);
		}
	}

	public static void addScopeInBOQuery(BOQuery querySpec, JSONArray arr) throws JSONException
	{
		List<DrillScopeObject> drsc = querySpec.getDrillScopeObjects();
		if (drsc == null)
			return;
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject drscojb = arr.getJSONObject(i);
			String docid = drscojb.getString("Uuid");
			String name = drscojb.getString("name");
			DrillScopeObject obj = DrillScopeFactory.createDrillScopeObject(docid);
			obj.setName(name);
			drsc.add(obj);
		}

	} // addScopeInBOQuery
}
