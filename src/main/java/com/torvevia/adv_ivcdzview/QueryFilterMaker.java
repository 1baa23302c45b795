/*
 * Turns a filter-condition tree into a text script that rebuilds the tree through script calls
 * such as newBOFilterNode, newBOFilter and addNode, and collects every statement in one
 * StringBuffer that toString returns. A constructor writes the root node variable, then
 * iterConditionChild walks the container depth first. Nested containers go to
 * printComplexCondition, plain object conditions to printCondition, and advanced, rank or
 * mixed-operand conditions to printReadOnlyCondition. Node variables are named by the given prefix
 * plus the nesting level, so each statement adds into the variable of its own level. The
 * advancedIndex counter is shared by all read-only conditions of one tree.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.AdvancedCondition;
import com.torvevia.rebean.wi.ComparisonOperator;
import com.torvevia.rebean.wi.ConditionContainer;
import com.torvevia.rebean.wi.ConditionObject;
import com.torvevia.rebean.wi.ConditionObjectValue;
import com.torvevia.rebean.wi.ConditionOperator;
import com.torvevia.rebean.wi.ConditionPrompt;
import com.torvevia.rebean.wi.DataSourceObject;
import com.torvevia.rebean.wi.FilterCondition;
import com.torvevia.rebean.wi.FilterConditionConstant;
import com.torvevia.rebean.wi.FilterConditionContainer;
import com.torvevia.rebean.wi.FilterConditionNode;
import com.torvevia.rebean.wi.FilterConditionObject;
import com.torvevia.rebean.wi.FilterConditionValue;
import com.torvevia.rebean.wi.LogicalOperator;
import com.torvevia.rebean.wi.ObjectQualification;
import com.torvevia.rebean.wi.Operator;
import com.torvevia.rebean.wi.Podium;
import com.torvevia.rebean.wi.RankCondition;
import com.torvevia.rebean.wi.ValueFromLov;

/******************************************************************************************************
 * Helper class for making pre-defined filters background script
 ******************************************************************************************************/
public class QueryFilterMaker {
	/**
	 * Accumulates the generated script; every print method appends to it and nothing clears it.
	 */
	private StringBuffer outBuffer;
	/**
	 * Prefix of the script variables that hold filter nodes; level n is written as the prefix
	 * followed by n, so prefix f gives f0, f1 and so on.
	 */
	private String scriptFilterName;
	/**
	 * Report index written into every emitted filter; it stays -1 unless the four-argument
	 * constructor sets it.
	 */
	private int nReportIndex = -1;
	/**
	 * Counts the read-only filters emitted so far, starting at 0, so each one gets the next index
	 * in walk order.
	 */
	private int advancedIndex = 0;
	/**
	 * Joins several values into one operand string, both for in-list constants and for prompt
	 * default values.
	 */
	private String separator = ";";

	/**
	 * Leaves the prefix and buffer empty and walks nothing, so toString returns an empty script.
	 */
	public QueryFilterMaker() {
		scriptFilterName = "";
		outBuffer = new StringBuffer();
	}

	/**
	 * Returns the script built during construction; calling it again gives the same text.
	 */
	public String toString() {
		return outBuffer.toString();
	}

	/**
	 * Builds the whole script at once: root node statement, the OR switch when needed, then the
	 * walk at level 0. A null container yields only the root node statement.
	 */
	public QueryFilterMaker(String AscriptFilterName,
			FilterConditionContainer AthisFilterContainer, boolean isUniverse,
			int ARepIndex) {
		nReportIndex = ARepIndex;

		scriptFilterName = AscriptFilterName;
		// Start index with 0
		outBuffer = new StringBuffer(scriptFilterName + "0" + " = newBOFilterNode(true);\n");

		if (AthisFilterContainer != null) {
			// The root node is created with true, meaning AND, so only an OR container needs the
			// extra filterAnd=false statement.
			if (AthisFilterContainer.getOperator() == LogicalOperator.OR) {
				outBuffer.append(scriptFilterName + "0" + ".filterAnd = false; \n");
			}
			iterConditionChild(AthisFilterContainer, 0, isUniverse);
		}
	}

	/**
	 * Produces the same output as the four-argument constructor, except that every
	 * currFil.reportIndex line carries -1.
	 */
	public QueryFilterMaker(String AscriptFilterName,
			FilterConditionContainer AthisFilterContainer, boolean isUniverse) {		
		scriptFilterName = AscriptFilterName;
		// Start index with 0
		outBuffer = new StringBuffer(scriptFilterName + "0" + " = newBOFilterNode(true);\n");

		if (AthisFilterContainer != null) {
			if (AthisFilterContainer.getOperator() == LogicalOperator.OR) {
				outBuffer.append(scriptFilterName + "0" + ".filterAnd = false; \n");
			}
			iterConditionChild(AthisFilterContainer, 0, isUniverse);
		}
	}

	/**
	 * Visits the children of one container in order; level is the nesting depth whose node
	 * variable receives them.
	 */
	private void iterConditionChild(
			FilterConditionContainer AthisParentContainer, int level,
			boolean isUniverse) {
		int nodeCount = AthisParentContainer.getChildCount();
		FilterConditionNode currentNode = null;
		for (int i = 0; i < nodeCount; i++) {
			currentNode = AthisParentContainer.getFilterConditionNode(i);
			// The returned value equals the counter already incremented inside
			// printReadOnlyCondition, so this assignment leaves advancedIndex as it is.
			if (currentNode instanceof AdvancedCondition) {
				advancedIndex = printReadOnlyCondition(currentNode, level);
			}
			if (currentNode instanceof RankCondition) {
				advancedIndex = printReadOnlyCondition(currentNode, level);
			} else if (currentNode instanceof ConditionContainer) {
				printComplexCondition((ConditionContainer) currentNode, level,
						isUniverse);
			} else if (currentNode instanceof ConditionObject) {
				printCondition((ConditionObject) currentNode, level, isUniverse);
			}
		}
	}

	/**
	 * Encodes a constant as row-index text, underscore, value when it came from a list of values;
	 * otherwise nothing precedes the underscore, so a plain value Paris gives "_Paris".
	 */
	private String getFilterConditionConstant(FilterConditionConstant condition) {
		String constValue = "";
		ValueFromLov lovValue = condition.getValueFromLov();
		if (lovValue != null) {
			constValue = ViewerTools.encodeIndex(lovValue.getRowIndex()) + "_"
					+ lovValue.getValue();
		} else {
			constValue = "_" + condition.getValue();
		}
		return constValue;
	}

	/**
	 * Writes operand slot operandIdx of currFil. A constant only fills the slot, because the
	 * caller has already created the filter as _filterConst, while a prompt or object operand also
	 * switches currFil.kind.
	 */
	private void printOperand(int operandIdx, FilterCondition fcond) {
		FilterConditionValue condition = fcond.getOperand(operandIdx);
		if (condition instanceof FilterConditionConstant) {
			FilterConditionConstant fcondConst = (FilterConditionConstant) condition;
			outBuffer.append("currFil.operands[" + operandIdx + "]='"
					+ ViewerTools.escapeQuotes(getFilterConditionConstant(fcondConst)) + "';\n");
		} else if (condition instanceof ConditionPrompt) {
			// For a prompt, the slot holds the question text and the flags copy the prompt's
			// list-of-values, keep-last-values and constrained settings.
			ConditionPrompt prompt = (ConditionPrompt) condition;
			outBuffer.append("currFil.kind=" + "_filterPrompt" + ";\n");
			outBuffer.append("currFil.operands[" + operandIdx + "]='"
					+ ViewerTools.escapeQuotes(prompt.getQuestion()) + "';\n");
			outBuffer.append("currFil.useListOfValues="
					+ prompt.hasLOV() + ";\n");
			outBuffer.append("currFil.keepLastValues="
					+ prompt.getKeepValues() + ";\n");
			outBuffer
					.append("currFil.selectFromList=" + prompt.isConstrained() + ";\n");

			// Default values are encoded like constants and joined with the separator, so two
			// plain defaults A and B give "_A;_B".
			int defaultCount = prompt.getDefaultCount();
			if (defaultCount > 0) {
				outBuffer.append("currFil.useDefaultValues=true;\n");
				String constValue = "";
				for (int i = 0; i < defaultCount; i++) {
					if (i > 0)
						constValue += separator;

					ValueFromLov lovValue = prompt.getDefaultValueFromLov(i);
					if (lovValue != null) {
						constValue += ViewerTools.encodeIndex(lovValue
								.getRowIndex())
								+ "_" + lovValue.getValue();
					} else {
						constValue += "_" + prompt.getDefault(i);
					}
				}
				outBuffer.append("currFil.defaultValues[" + operandIdx + "]='"
						+ ViewerTools.escapeQuotes(constValue) + "';\n");
			} else
				outBuffer.append("currFil.useDefaultValues=false;\n");

		} else if (condition instanceof ConditionObjectValue) {
			// A comparison against another object stores that object's name in the slot.
			DataSourceObject dso = ((ConditionObjectValue) condition)
					.getDataSourceObject();
			outBuffer.append("currFil.kind=_filterCompareObj;\n");

		outBuffer.append("currFil.operands[" + operandIdx + "]='"
					+ ViewerTools.escapeQuotes(dso.getName()) + "';\n");
		}
	}

	/**
	 * print a zero-based in op
	 * 
	 * @param fcond
	 * @param operandCount
	 */
	private void printInListOperands(FilterCondition fcond, int operandCount) {
		// With no operands nothing is written, leaving currFil with only the statements the caller
		// already appended.
		if (operandCount == 0)
			return;

		String valueList = "";
		FilterConditionValue tmpCondition;
		// When the first operand is a constant, all constant operands are joined into slot 0 and
		// others are skipped, so constants X and Y give "_X;_Y". Otherwise only the first operand
		// is written, through printOperand.
		if (fcond.getOperand(0) instanceof FilterConditionConstant) {
			for (int i = 0; i < operandCount; i++) {
				tmpCondition = fcond.getOperand(i);
				if (tmpCondition instanceof FilterConditionConstant) {
					FilterConditionConstant fcondConst = (FilterConditionConstant) tmpCondition;
					if (i > 0)
						valueList = valueList + separator;
					valueList += getFilterConditionConstant(fcondConst);
				}
			}
			outBuffer.append("currFil.kind=" + "_filterConst" + ";\n");
			outBuffer.append("currFil.operands[0]='"+ ViewerTools.escapeQuotes(valueList) + "';\n");
		} else
			printOperand(0, fcond);
	}

	/**
	 * Maps the operator's numeric value to the key used in the _labFil label table; a value
	 * outside the listed cases gives "", which produces "_labFil[]".
	 */
	private String getOperatorIdx(ConditionOperator co) {
		int val = co.value();
		switch (val) {
		case 1:
			return "EQUAL";
		case 2:
			return "NOT_EQUAL";
		case 3:
			return "GREATER";
		case 4:
			return "GREATER_OR_EQUAL";
		case 5:
			return "LESS";
		case 6:
			return "LESS_OR_EQUAL";
		case 9:
			return "IN_LIST";
		case 10:
			return "NOT_IN_LIST";
		default:
			return "";
		}
	}

	/**
	 * Emits one object condition: a statement putting the object into currFilObj, then the filter,
	 * then the add into this level's node. A null data source object makes it return before
	 * writing anything.
	 */
	private void printCondition(FilterConditionObject fcondObj, int level,
			boolean isUniverse) {
		String variableStmt = null;
		String objId = null;
		String objDesc = null;
		String womType = null;

		ConditionObject co = (ConditionObject) fcondObj;
		DataSourceObject dso = co.getDataSourceObject();

		// Add check for null
		if (dso == null)
			return;

		// For a universe the object is looked up by its ID. Otherwise a new object is built from
		// name, ID, type and description, with the last argument true unless the type is _msr.
		if (isUniverse) {
			objId = ViewerTools.escapeQuotes(dso.getID());
			// Objet should be predefined in the univers
			variableStmt = "currFilObj = unv.getById('" + objId + "');\n";
		} else {			
			objDesc = dso.getDescription();
			if (objDesc == null)
				objDesc = "";
			womType = ViewerTools.getWomType(dso.getQualification());
			// Create a new object for reporting
			System.err.println("obj id:" + dso.getID() + "\n");
			variableStmt = "currFilObj = newBOObj('"
			+ ViewerTools.escapeQuotes(dso.getName())
					+ "', '" + ViewerTools.escapeQuotes(dso.getID()) + "', " + womType + ", " + "_txt"
					+ ",'" + ViewerTools.escapeQuotes(objDesc) 
					// isMeasure param of newBOObj()
					+ "', (" + womType + " != " + "_msr" + "));\n";
		}
		outBuffer.append(variableStmt);
		
		// A predefined condition needs only the object; no operator or operands are written for
		// it.
		if (dso.getQualification() == ObjectQualification.PRE_CONDITION) {
			outBuffer.append("currFil = newBOFilter(_filterPredefObj,currFilObj);\n");
			outBuffer.append("currFil.reportIndex=" + nReportIndex + ";\n");
		}
		else 
		{
			
		// Operand combinations the simple filter cannot hold are emitted read-only. Returning here
		// matters because printReadOnlyCondition already writes the add statement, though the
		// currFilObj statement stays in the script.
		if (isComplexedConditionObject(co)) {
			printReadOnlyCondition(co, level);
			return;
		}
		// The operand is expected to be a FilterCondition; the cast fails for any other type.
		FilterCondition fcond = (FilterCondition) co.getOperand();
		Operator op = fcond.getOperator();
		int operandCount = fcond.getOperandCount();
		outBuffer.append("currFil = newBOFilter(_filterConst,currFilObj);\n");
		outBuffer.append("currFil.reportIndex=" + nReportIndex + ";\n");			
		outBuffer.append("currFil.operator=" + op + ";\n");		
				
		// operand values carry their LOV row index
		outBuffer.append("currFil.isIndexAware=true;\n");

		// In-list operators pack all values into operand 0; other operators use at most the first
		// two operands, as a range with two constants would.
		if (op == Operator.IN_LIST || op == Operator.NOT_IN_LIST) {
			printInListOperands(fcond, operandCount);
		} else {
			if (operandCount > 0) {
				printOperand(0, fcond);
			}
			if (operandCount > 1) {
				printOperand(1, fcond);
			}
		}
		}
		// The add result is assigned to the next level's variable; a later sibling container
		// reassigns that variable with addNode before its children use it.
		outBuffer.append(scriptFilterName + (level + 1) + "=");
		outBuffer.append(scriptFilterName + level + ".add(currFil);\n");
		
	}

	/**
	 * Writes an advanced filter labelled by the condition's quoted name with the current
	 * advancedIndex, then increments the counter and returns the new value.
	 */
	private int printAdvancedCondition(AdvancedCondition ac, int level) {
		final String _filterAdvanced = "_filterAdvanced";

		outBuffer.append("currFil = newBOFilter("+_filterAdvanced+", null);\n");
		outBuffer.append("currFil.advancedName='"
				+ ViewerTools.escapeQuotes(ac.getName()) + "';\n");
		outBuffer.append("currFil.advancedIndex=" + advancedIndex + ";\n");
		outBuffer.append("currFil.reportIndex=" + nReportIndex + ";\n");
		outBuffer.append(scriptFilterName + (level + 1) + "=");
		outBuffer.append(scriptFilterName + (level) + ".add(currFil);\n");
		advancedIndex++;

		return advancedIndex;
	}

	/**
	 * Chooses the filter kind from the node type. The label is a script expression from
	 * getConditionLabel, so it is written without surrounding quotes.
	 */
	private int printReadOnlyCondition(FilterConditionNode ac, int level) {
		if (ac instanceof AdvancedCondition){
			outBuffer.append("currFil = newBOFilter(" + "_filterAdvanced" + ", null);\n");			
			outBuffer.append("currFil.advancedName="
					+ getConditionLabel(ac) + ";\n");
		} 
		else if (ac instanceof RankCondition){
			outBuffer.append("currFil = newBOFilter(" + "_filterTopBottom" + ", null);\n");			
			outBuffer.append("currFil.advancedName="
					+ getConditionLabel(ac) + ";\n");
		}
		else if (ac instanceof ConditionObject){
			outBuffer.append("currFil = newBOFilter(" + "_filterComplexed" + ", null);\n");			
			outBuffer.append("currFil.advancedName="
					+ getConditionLabel(ac) + ";\n");
		} 
				
		// The index written is the counter before the increment, so the first read-only filter
		// gets 0 and the next gets 1.
		outBuffer.append("currFil.advancedIndex=" + advancedIndex + ";\n");
		
		outBuffer.append("currFil.reportIndex=" + nReportIndex + ";\n");
		
		outBuffer.append(scriptFilterName + (level + 1) + "=");
		outBuffer.append(scriptFilterName + (level) + ".add(currFil);\n");
					
		advancedIndex++;

		return advancedIndex;
	}

	/**
	 * Builds a script expression, not plain text: quoted literals joined with + and lookups into
	 * the _labFil and _labOperand label tables.
	 */
	private String getConditionLabel(FilterConditionNode currentNode) {
		String conditionLabel = "";
		if (currentNode instanceof AdvancedCondition) {
			String quotePrefix = "";
			String quoteSuffix = "";

			AdvancedCondition ac = (AdvancedCondition) currentNode;
			int resultObjectCount = ac.getResultObjectCount();

			// Several result objects are wrapped in parentheses, so A and B give "' (A, B )'",
			// while a single A gives "' A'".
			if (resultObjectCount > 1) {
				quotePrefix = "' (";
				quoteSuffix = " )'";
			} else {
				quotePrefix = "' ";
				quoteSuffix = "'";
			}
			conditionLabel = quotePrefix;
			for (int i = 0; i < resultObjectCount; i++) {
				if (i > 0)
					conditionLabel += ", ";
				conditionLabel += ViewerTools.escapeQuotes(ac.getResultObject(i).getName());
			}
			conditionLabel += quoteSuffix;

			ConditionOperator co = ac.getConditionOperator();
			if (co != null) {
				conditionLabel += "+' '+_labFil["
						+ getOperatorIdx(co)
						+ "]";
			}
			ComparisonOperator cmpOp = ac
					.getComparisonOperator();
			// Comparison value 2 adds the ALL label and value 1 the ANY label; any other value
			// adds nothing.
			if (cmpOp != null) {
				if (cmpOp.value() == 2) {
					conditionLabel += "+' '+_labOperand[ALL]";
				} else if (cmpOp.value() == 1) {
					conditionLabel += "+' '+_labOperand[ANY]";
				}
			}

			// Filter objects are listed the same way, but the leading + joins them to the
			// expression already built.
			int fco = ac.getFilterObjectCount();

			if (fco > 1) {
				quotePrefix = "+' (";
				quoteSuffix = " )'";
			} else {
				quotePrefix = "+' ";
				quoteSuffix = "'";
			}
			conditionLabel += quotePrefix;
			for (int i = 0; i < fco; i++) {
				if (i > 0)
					conditionLabel += ", ";
				conditionLabel += ViewerTools.escapeQuotes(ac.getFilterObject(i).getName());
			}
			conditionLabel += quoteSuffix;

		} else if (currentNode instanceof RankCondition) {
			final RankCondition rc = (RankCondition) currentNode;
			String op;
			if (rc.getPodium() == Podium.TOP)
				op = "_labRankTop";
			else
				op = "_labRankBottom";

			// The size part is the prompt text when size prompting is active, else the numeric
			// size; top 10 of Sales based on Revenue gives "_labRankTop+' 10 Sales
			// '+_labOperand[BASEON]+' Revenue'".
			conditionLabel = op + "+' "
					+ ViewerTools.escapeQuotes(rc.isPromptSizeActive() ? rc.getPromptForSize() : "" + rc.getSize()) +
					" " + ViewerTools.escapeQuotes(rc.getFilteredObject().getName()) + " '+_labOperand[BASEON]+' "
					+ ViewerTools.escapeQuotes(rc.getBasedOnObject().getName()) + "'";
			// For-each objects are appended as one parenthesised group after the FOREACH label,
			// and only when there is at least one.
			int forEachCount = rc.getForEachObjectsCount();
			if (forEachCount > 0) {
				conditionLabel += "+' '+_labOperand[FOREACH]+' (";
			}
			for (int i = 0; i < forEachCount; i++) {
				if (i > 0)
					conditionLabel += ", ";
				conditionLabel += ViewerTools.escapeQuotes(rc.getForEachObject(i).getName());
			}
			if (forEachCount > 0) {
				conditionLabel += ")'";
			}
		} else if (currentNode instanceof ConditionObject) {
			// Reached for object conditions that isComplexedConditionObject judged complex; the
			// label spells out the object, the operator and every operand.
			ConditionObject co = (ConditionObject) currentNode;
			conditionLabel += "'"
					+ ViewerTools.escapeQuotes(co.getDataSourceObject().getName()) + "'";
			FilterCondition fcond = (FilterCondition) co.getOperand();
			Operator op = fcond.getOperator();
			conditionLabel += "+' '+_labFil[" + op + "]";
			int operandCount = fcond.getOperandCount();
			// Operands after the first are joined with the AND label. Prompts are wrapped in the
			// BEGINPROMPT and ENDPROMPT labels, and object operands are put in parentheses after
			// the OBJECT label.
			for (int i = 0; i < operandCount; i++) {
				if (i > 0)
					conditionLabel += "+' '+_labOperand[AND]";
				FilterConditionValue tmpCondition;
				tmpCondition = fcond.getOperand(i);
				if (tmpCondition instanceof FilterConditionConstant) {
					conditionLabel += "+' "
							+ ViewerTools.escapeQuotes(getFilterConditionConstant((FilterConditionConstant) tmpCondition))
							+ "'";
				} else if (tmpCondition instanceof ConditionPrompt) {
					String prompt = ((ConditionPrompt) tmpCondition)
							.getQuestion();
					conditionLabel += "+ ' '"
							+ "+_labOperand[BEGINPROMPT]+'"
							+ ViewerTools.escapeQuotes(prompt) + "'"
							+ "+ _labOperand[ENDPROMPT]";
				} else if (tmpCondition instanceof ConditionObjectValue) {
					String objName = ((ConditionObjectValue) tmpCondition)
							.getDataSourceObject().getName();
					conditionLabel += "+' '"
					+ "+_labOperand[OBJECT] +'("
							+ ViewerTools.escapeQuotes(objName) + ")'";
				}
			}
		}
		return conditionLabel;
	}

	/**
	 * Decides whether an object condition must be shown read-only because its operands mix kinds.
	 */
	private boolean isComplexedConditionObject(ConditionObject dsco) {
		FilterCondition fcond = (FilterCondition) dsco.getOperand();
		int fco = fcond.getOperandCount();
		boolean rc = false;
		FilterConditionValue fcValue1 = null;
		FilterConditionValue fcValue2 = null;
		// An object as the first operand makes the condition complex.
		if (fco > 0) {
			fcValue1 = fcond.getOperand(0);
			if (fcValue1 instanceof ConditionObjectValue)
				return true;
		}
		if (fco > 1) {
			fcValue2 = fcond.getOperand(1);
			// A constant followed by a non-constant, or a prompt followed by a non-prompt, is
			// complex. A constant lower bound with a prompted upper bound returns true, while two
			// constants return false.
			if (fcValue1 instanceof FilterConditionConstant
					&& !(fcValue2 instanceof FilterConditionConstant))
				return true;
			if (fcValue1 instanceof ConditionPrompt
					&& !(fcValue2 instanceof ConditionPrompt))
				return true;
		}
		return rc;
	}

	/**
	 * Opens a nested node at level+1 whose AND or OR mode comes from the container's operator,
	 * then emits the container's children into it.
	 */
	private void printComplexCondition(ConditionContainer condition, int level,
			boolean isUniverse) {
		outBuffer.append(scriptFilterName + (level + 1) + "=");
		outBuffer.append(scriptFilterName + level + ".addNode("
				+ (condition.getOperator() == LogicalOperator.AND ? "true"
						: "false") + ");\n");

		iterConditionChild(condition, level + 1, isUniverse);
	}	
}
