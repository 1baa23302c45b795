package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.AdvancedCondition;
import com.torvevia.rebean.wi.ConditionContainer;
import com.torvevia.rebean.wi.ConditionObject;
import com.torvevia.rebean.wi.ConditionObjectValue;
import com.torvevia.rebean.wi.ConditionPrompt;
import com.torvevia.rebean.wi.DataProvider;
import com.torvevia.rebean.wi.DataProviders;
import com.torvevia.rebean.wi.DataSource;
import com.torvevia.rebean.wi.DataSourceObject;
import com.torvevia.rebean.wi.FilterCondition;
import com.torvevia.rebean.wi.FilterConditionConstant;
import com.torvevia.rebean.wi.FilterConditionContainer;
import com.torvevia.rebean.wi.FilterConditionNode;
import com.torvevia.rebean.wi.FilterConditionValue;
import com.torvevia.rebean.wi.LogicalOperator;
import com.torvevia.rebean.wi.Operator;
import com.torvevia.rebean.wi.PromptOrder;
import com.torvevia.rebean.wi.Query;
import com.torvevia.rebean.wi.QueryContainer;
import com.torvevia.rebean.wi.RankCondition;
import com.torvevia.rebean.wi.Scope;
import com.torvevia.rebean.wi.ScopeLevel;
import com.torvevia.rebean.wi.ValueFromLov;

import java.util.Vector;

/**
 * Turns the client's query edits, sent as nested delimited strings, into changes on the query
 * objects of each data provider.
 */
public class ApplyQueries {
	
	//this mapping is needed because rebean does not order operators as we do
	private Operator[] operatorMapper = {	Operator.EQUAL, Operator.NOT_EQUAL, Operator.GREATER, Operator.GREATER_OR_EQUAL,
											Operator.LESS, Operator.LESS_OR_EQUAL, Operator.BETWEEN, Operator.NOT_BETWEEN,
											Operator.IN_LIST, Operator.NOT_IN_LIST, Operator.IS_NULL, Operator.NOT_IS_NULL,
											Operator.LIKE, Operator.NOT_LIKE,
											Operator.BOTH, Operator.EXCEPT};

	public boolean applyModifications(String queryData, DataProviders dps) throws java.io.IOException
	{
		DataProvider dp;
		DataSource ds;
		Query qry;
		Scope scp;
		ConditionContainer rootCondition = null;
		PromptOrder po;
		PromptOrder tmppo;
		
		boolean modifications = true;
		String arr[] = null;
		String rootQueries[] = null;
		String resultObjects[] = null;
		String properties[] = null;
		String advFilterAttr[] = null;
		String promptOrder[] = null;
		String queryAttr;

		//queries have been modified, apply server side
		rootQueries = ViewerTools.convertStringToArray(queryData);
		// A single empty entry means the client sent no query edits; the method then returns false
		// and touches nothing.
		if(rootQueries.length == 1 && rootQueries[0].equals(""))
			modifications = false;
		
		if(modifications)
		{
			for(int i=0; i < rootQueries.length; i++)
			{
				queryAttr = rootQueries[i];
				// Each entry must hold at least five fields: provider name, result objects,
				// properties, filter and prompt order.
				arr = ViewerTools.convertStringToArray(queryAttr);

				dp = dps.getItem(arr[0]);
				if(dp == null || dp.hasCombinedQueries()) //no combined queries supported
					continue;
				ds = dp.getDataSource();
				// Only the first query of the provider is edited.
				qry = (Query)dp.getCombinedQueries().getChildAt(0);
				scp = qry.getScope();
				
				//modify query
				// - resultObjects
				// - Properties (maxRows, MaxTime, RetainNoDuplicatedRows, queryLevel, ResetContext)
				// - creates or removes a filter ! 
				//		-> if in the future we allow more than one filter at toplevel, we should consider merging with existing filters)

				resultObjects = ViewerTools.convertStringToArray(arr[1]);
				properties = ViewerTools.convertStringToArray(arr[2]);
				advFilterAttr = ViewerTools.convertStringToArray(arr[3]);
				promptOrder = ViewerTools.convertStringToArray(arr[4]);
				
				// Order matters: applyFilter reads the existing condition tree before clearing it.
				applyQuery(qry, ds, resultObjects);
				applyProperties(qry, scp, properties);
				applyFilter(qry, ds, advFilterAttr);

				po = qry.getPromptOrder();
				int numPrompts = po.getCount();
				String promptOrderAttr = "";
				PromptOrder advPO = null;
				
				int poSize = promptOrder.length;
				// Prompts are reordered only when the client list has exactly as many entries as
				// the query has prompts. Otherwise the existing order is kept.
				if (poSize == numPrompts && poSize > 0) {
					for(int j=0; j < poSize; j++) {	
						// Slots 0..j-1 have already been filled, so moving the matching question
						// from k to j settles slot j. A name with no match leaves that slot as it
						// is.
						for(int k=0; k < numPrompts; k++) {
							promptOrderAttr = po.getItem(k).getQuestion();
							if (promptOrderAttr.equals(promptOrder[j])) {
								//move question from k to j
								if (k != j){ 
									po.move(k,j);
								} // ok found the element
								break; 
							} // found the question
						} // end for each question k
					} // end for each question j
				} // end if number of questions > 0 & are same
			}
		}
		return modifications;
	}

	/**
	 * "true" or "false" in the first field marks a nested AND/OR group; any other value is a leaf
	 * formula code.
	 */
	boolean isNode(String data) throws java.io.IOException
	{
		if(data.equals("true") || data.equals("false"))
		{
			return true;
		}
		return false;
	}

	public void applyQuery(Query qry, DataSource ds, String[] resultObjects) throws java.io.IOException {
		//change/add objects in each query
		qry.removeAllResultObjects();
		int resultObjectCount = resultObjects.length;
		if(resultObjectCount > 0)
		{
			DataSourceObject dso;
			for(int k=0;k < resultObjectCount; k++)
			{
				if(resultObjects[k]!=null && !resultObjects[k].equals(""))
				{
					//try to find it from the datasourceobject selected list
					dso = ds.getClasses().getChild(resultObjects[k]);
					if(dso!=null)
					{
						qry.addResultObject(dso);
					}
				}
			}	
		}
	}
	public void applyProperties(Query qry, Scope scp, String[] properties) throws java.io.IOException {
		//  -	change properties of the query (maxRows, maxTime, duplicated rows, queryLevel, resetContext) 
		int maxRows = Integer.parseInt(properties[0]);
		int maxTime = Integer.parseInt(properties[1]);		
		boolean retainNoDuplicatedRow = properties[2].equals("true");	
		int queryLevel = Integer.parseInt(properties[3]);
		boolean resetContext = properties[4].equals("true");
		
		qry.setMaxRowsRetrieved(maxRows);
		qry.setMaxRetrievalTime(maxTime);
		qry.setDuplicatedRows(retainNoDuplicatedRow);
		qry.resetContexts(resetContext);
		// Scope objects are always cleared. A query level other than 1, 2 or 3 leaves the scope
		// level unchanged.
		scp.removeAllScopeObjects();
		//change query level
		switch (queryLevel)
		{
			case 1 : scp.setScopeLevel(ScopeLevel.LEVEL_1); break;
			case 2 : scp.setScopeLevel(ScopeLevel.LEVEL_2); break;
			case 3 : scp.setScopeLevel(ScopeLevel.LEVEL_3); break;
		}				
	}
	
	public void applyFilter(Query qry, DataSource ds, String[] advFilter) throws java.io.IOException {
		//update condition
		//  -	remove existing filter
		//	-	and/or create a new filter
		
		ConditionContainer rootCondition = qry.getCondition();
		Vector roAdvancedFilterNodes = new Vector();
		// The read-only nodes must be collected before the children are removed, because
		// decodeFilterAttr copies them back by their index in this vector.
		getReadOnlyFilterVector(rootCondition, roAdvancedFilterNodes);
		
		// "true" selects AND; any other value selects OR.
		LogicalOperator lo = (advFilter[0].equals("true")) ? LogicalOperator.AND : LogicalOperator.OR;
		if (qry.hasCondition())
		{
			rootCondition.removeAllChildren();
		}
		else
		{
			rootCondition = qry.createCondition(lo);
		}
		rootCondition.setOperator(lo);

		String[] subFilter = ViewerTools.convertStringToArray(advFilter[1]);
		decodeSubFilter(subFilter, rootCondition, ds, roAdvancedFilterNodes);
	}
	
	//will parse recursively the query formulas
	public void decodeSubFilter(String[] lstFormulas, ConditionContainer parentCondition, DataSource ds, Vector roAdvancedFilterNodes) throws java.io.IOException {
		// A single empty entry means the group has no formulas.
		if(lstFormulas.length==1 && lstFormulas[0].equals(""))
			return;
		
		for(int i=0; i < lstFormulas.length; i++) {
			String attr[] = ViewerTools.convertStringToArray(lstFormulas[i]);
			if(isNode(attr[0])) {
				LogicalOperator lo = (attr[0].equals("true")) ? LogicalOperator.AND : LogicalOperator.OR;
				// The cast needs the parent to be a FilterConditionContainer.
				FilterConditionContainer fcc = ((FilterConditionContainer)parentCondition).createFilterConditionContainer(lo);
				//recursive descente
				decodeSubFilter(ViewerTools.convertStringToArray(attr[1]), (ConditionContainer)fcc, ds, roAdvancedFilterNodes);
			} else {
				decodeFilterAttr(attr, parentCondition, ds, roAdvancedFilterNodes);
			}
		}
	}
	
	public void decodeFilterAttr(String[] attr, ConditionContainer parentCondition, DataSource ds, Vector roAdvancedFilterNodes) throws java.io.IOException {
		
		String vals = "";
		int lastValueIndex = 0;
		String lov = "";
		String defaultValue = "";
		String constraints = "";
		String defaults = "";
		int filterCount = 0;
		int valuesIndex = 1;
		int questionIndex = 1;
		int defaultIndex = 1;
		String questionNumbers = "";
		String valueNumbers = "";
		
		//rebeans for object filter and prompt
		ConditionObject co;
		FilterConditionValue co_fcv;
		ConditionPrompt prompt1;
		ConditionPrompt prompt2;
		
		String simpleorprompt = attr[0];
		// attr must hold at least twelve fields, and attr[1] and attr[6] must be integers.
		int op = Integer.parseInt(attr[1]);
		String dataSourceObjectName = attr[2];
		String value1 = attr[3];
		String value2 = attr[4];
		String promptQuestion = attr[5];
		int nodeIndex = Integer.parseInt(attr[6]);
		boolean promptLovAvailable = (attr[7].equals("1"));
		boolean promptKeepLastValue = (attr[8].equals("1"));		
		boolean promptConstraint = (attr[9].equals("1"));
		String defaultValue1 = attr[10];
		String defaultValue2 = attr[11];		
		DataSourceObject dso;

		// if ROFormula : try to copy the condition node
		if(simpleorprompt.equals("4") || simpleorprompt.equals("5") || simpleorprompt.equals("6"))
		{
			// nodeIndex refers to the depth-first order used by getReadOnlyFilterVector, so both
			// sides must walk the tree the same way.
			FilterConditionNode fcn = (FilterConditionNode)roAdvancedFilterNodes.get(nodeIndex);
			if (fcn instanceof AdvancedCondition)
				parentCondition.copyAdvancedCondition((AdvancedCondition) fcn);
			else if (fcn instanceof RankCondition)
				parentCondition.copyRankCondition((RankCondition) fcn);
			else if (fcn instanceof ConditionObject)
				parentCondition.copyConditionObject((ConditionObject) fcn);
		}
		else
		{
			//try to find the corresponding dataSourceObject
			dso = ds.getClasses().getChild(dataSourceObjectName);
			if(dso!=null)
			{
				//create a condition with this dso
				co = parentCondition.createConditionObject(dso);
				
				//"0" means no filter condition is created
				if (simpleorprompt.compareTo("0") != 0) {
					// Codes other than "0", "1", "4", "5" and "6" all follow the prompt branch
					// below.
					Operator selectedOp = operatorMapper[op];
					FilterCondition fc = co.createFilterCondition(selectedOp);
					
					
					// IS_NULL and NOT_IS_NULL take no operand, so no value or prompt is added.
					if (selectedOp != Operator.IS_NULL && selectedOp != Operator.NOT_IS_NULL) {
						
						//prompt = 1 means simplefilter
						if (simpleorprompt.compareTo("1") == 0) {
							//prompt in value 1
							lastValueIndex = 0;
							//if it is in or not in : will put every value by 1 ; separed
							if (selectedOp == Operator.IN_LIST || selectedOp == Operator.NOT_IN_LIST) {
								// StringTokenizer skips empty tokens, so "a;;b" yields two values.
								// A constant that contains ';' cannot be sent.
								java.util.StringTokenizer st = new java.util.StringTokenizer(value1, ";");
								while(st.hasMoreTokens()) {
									String curStr = st.nextToken();
									// Values take the form "prefix_value" and are split at the
									// first underscore, so the value part may contain more
									// underscores. The prefix goes through
									// ViewerTools.decodeIndex. For example, "3_x_y" gives prefix
									// "3" and value "x_y"; with no underscore the whole string
									// becomes a constant.
									lastValueIndex = curStr.indexOf("_");
									if (lastValueIndex > -1) {
										vals = ViewerTools.decodeIndex(curStr.substring(0, lastValueIndex));
										
										//Value from LOV in value 1
										co_fcv = fc.createFilterConditionValueFromLOV(new ValueFromLov(vals, curStr.substring((lastValueIndex + 1))));
									} else {
										//Constant in value 1
										co_fcv = fc.createFilterConditionConstant(curStr);
									}	
								}
							} else {
								//Must be only one value in value1
								lastValueIndex = value1.indexOf("_");
								if (lastValueIndex > -1) {
									//Value from LOV
									vals = ViewerTools.decodeIndex(value1.substring(0, lastValueIndex));
									co_fcv = fc.createFilterConditionValueFromLOV(new ValueFromLov(vals, value1.substring((lastValueIndex + 1))));
								} else {
									//Constant
									co_fcv = fc.createFilterConditionConstant(value1);
								}
							}
							//if it was Between or Not between, we will put a second value
							if (selectedOp == Operator.BETWEEN || selectedOp == Operator.NOT_BETWEEN || selectedOp == Operator.BOTH) {
								lastValueIndex = value2.indexOf("_");
								
								if (lastValueIndex > -1) {
									//Value from LOV(value2)
									vals = ViewerTools.decodeIndex(value2.substring(0, lastValueIndex));
									co_fcv = fc.createFilterConditionValueFromLOV(new ValueFromLov(vals, value2.substring((lastValueIndex + 1))));
								} else {
									//Constant(value2)
									co_fcv = fc.createFilterConditionConstant(value2);
								}
							}
						} else {
							//Prompt (and not simple : 2) then we are creating a real prompt in the request
							co_fcv = prompt1 = fc.createConditionPrompt(value1);
							prompt1.hasLOV(promptLovAvailable);
							prompt1.setConstrained(promptConstraint);
							prompt1.setKeepValues(promptKeepLastValue);
							
							defaultIndex = 0;
							lastValueIndex = 0;	
							if(defaultValue1.length() > 0)	{						
								java.util.StringTokenizer st = new java.util.StringTokenizer(defaultValue1, ";");
								while(st.hasMoreTokens()) {
									defaultValue = st.nextToken();
									//try to split this default value in 2 parts, with a separator
									lastValueIndex = defaultValue.indexOf("_");
									if (lastValueIndex > -1) {
										vals = ViewerTools.decodeIndex(defaultValue.substring(0, lastValueIndex));
										prompt1.addDefault(new ValueFromLov(vals, defaultValue.substring((lastValueIndex + 1))));
									} else {
										prompt1.addDefault(defaultValue);
									}
								}
							}
							
							//Between and Not between case : we add one more prompt
							if (selectedOp == Operator.BETWEEN || selectedOp == Operator.NOT_BETWEEN || selectedOp == Operator.BOTH) {
								//create the second prompt for value2
								prompt2 = fc.createConditionPrompt(value2);
								prompt2.hasLOV(promptLovAvailable);
								prompt2.setConstrained(promptConstraint);
								prompt2.setKeepValues(promptKeepLastValue);
								
								//set default for second prompt
								if(defaultValue2.length() > 0) {
									// With an underscore, only the text after it is added, and it
									// is added as a plain string rather than as a ValueFromLov.
									lastValueIndex = defaultValue2.indexOf("_");
									if (lastValueIndex > -1) {
										//only the part after the separator is added as default
										defaultValue2 = defaultValue2.substring((lastValueIndex + 1));
										prompt2.addDefault(defaultValue2);
									} else {
										//the last default value of the first prompt is added
										prompt2.addDefault(defaultValue);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collects only AdvancedCondition nodes, depth first, recursing into nested containers.
	 */
	public void getAdvancedFilterVector(ConditionContainer condition, Vector roAdvancedFilterNodes) throws java.io.IOException
	{
		if (condition != null)
		{
			int count = condition.getChildCount();
			for (int i = 0; i < count; i++)
			{
				FilterConditionNode fcn = condition.getFilterConditionNode(i);
				if (fcn instanceof AdvancedCondition)
				{
					roAdvancedFilterNodes.add(fcn);
				}
				else if (fcn instanceof ConditionContainer)
				{
					getAdvancedFilterVector((ConditionContainer)fcn, roAdvancedFilterNodes);
				}
			}
		}
	}
	
	//Read only objects are : Advanced Formula and Rank Formula, and also parametric formulas engine side ( { filterConstant > fcv } )
	public void getReadOnlyFilterVector(ConditionContainer condition, Vector roAdvancedFilterNodes) throws java.io.IOException
	{
		if (condition != null)
		{
			int count = condition.getChildCount();
			for (int i = 0; i < count; i++)
			{
				// The order in which nodes are added defines the nodeIndex values used in
				// decodeFilterAttr.
				FilterConditionNode fcn = condition.getFilterConditionNode(i);
				if (fcn instanceof AdvancedCondition)
				{
					roAdvancedFilterNodes.add(fcn);
				}
				else if (fcn instanceof RankCondition)
				{
					roAdvancedFilterNodes.add(fcn);
				}
				else if (fcn instanceof ConditionContainer)
				{
					getReadOnlyFilterVector((ConditionContainer)fcn, roAdvancedFilterNodes);
				}
				else if (fcn instanceof ConditionObject) {
					// Simple condition objects are not kept; they are rebuilt from the client
					// data.
					if ( isComplexedConditionObject((ConditionObject) fcn) ){
						roAdvancedFilterNodes.add(fcn);						
					}
				}
			}
		}
	}
	//true when the condition compares with another object or mixes operand kinds
	private boolean isComplexedConditionObject(final ConditionObject condition){
		
		// Assumes the operand is a FilterCondition; any other type throws ClassCastException.
		final FilterCondition fc = (FilterCondition) condition.getOperand();
		
		final int operandCount = fc.getOperandCount();
		FilterConditionValue op1;
		FilterConditionValue op2;
		
		if (operandCount > 0){
			op1 = fc.getOperand(0);
			if (op1 instanceof ConditionObjectValue){
				return true;
			}
		} else {
			op1 = null;
		}
		if (operandCount > 1){
			op2 = fc.getOperand(1);
			// A mix, such as a constant followed by a prompt, cannot be rebuilt from the client
			// fields, so the node is treated as read-only.
			if ((op1 instanceof FilterConditionConstant && !(op2 instanceof FilterConditionConstant)) ||
			    (op1 instanceof ConditionPrompt && !(op2 instanceof ConditionPrompt))){
				return true;
			}
		}
		// Zero operands, or operands of a single plain kind, count as simple.
		return false;
	}

	//************************************************
	//				Prompting Part
	//************************************************
	public boolean hasPrompt(DataProviders dps) throws java.io.IOException {
		
		boolean prompting = false;
		
		// Unlike applyModifications, this checks every query in each provider, not only the first.
		int maxdp = dps.getCount();
		int maxqry = 0;
		QueryContainer qc;
		Query qry;
		PromptOrder po;
		
		DataProvider dp;
		for(int i=0;i < maxdp; i++) {
			dp = dps.getItem(i);
			qc = dp.getCombinedQueries();
			maxqry = qc.getChildCount();
			for(int j=0;j < maxqry; j++) {
				qry = (Query)qc.getChildAt(j);
				// test for prompts per query and pass onto view
				po = qry.getPromptOrder();
				if (po.getCount() > 0) {
					// Stops at the first query that has at least one prompt.
					return true;
				}
			}
		}
		return prompting;
	}
}
