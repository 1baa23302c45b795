/*
 * Generates JavaScript statements as text that rebuild a report filter on the client through
 * newBOFilterNode, newBOObj and newBOFilter calls, and returns that text from toString. The
 * container constructor walks a filter tree recursively. Each level gets its own script variable,
 * formed from the filter name plus the depth, and each leaf condition is added to its parent's
 * variable. The condition constructor emits a single filter for one report object. Every method
 * appends to one shared buffer, so the script statements run in the order the methods were called.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.FilterCondition;
import com.torvevia.rebean.wi.FilterConditionConstant;
import com.torvevia.rebean.wi.FilterConditionNode;
import com.torvevia.rebean.wi.FilterConditionObject;
import com.torvevia.rebean.wi.FilterConditionValue;
import com.torvevia.rebean.wi.FilterContainer;
import com.torvevia.rebean.wi.FilterObject;
import com.torvevia.rebean.wi.LogicalOperator;
import com.torvevia.rebean.wi.Operator;
import com.torvevia.rebean.wi.ReportExpression;

public class ReportFilterMaker {

    /**
     * Accumulates the generated script; every method appends to it and toString returns its
     * contents, so statement order equals call order.
     */
    private StringBuffer outBuffer;

    private String scriptFilterName;

    /**
     * Written into each filter object's reportIndex; only the container constructor sets it, and
     * only that constructor reaches printFilterObject.
     */
    private int nReportIndex = -1;

    private DHTMLLogger _logger = Utils.getLogger("com.torvevia.adv_ivcdzview.ReportFilterMaker");

    public ReportFilterMaker(String scriptFilterName, FilterContainer fContainer, int nReportIndex) {
        this.nReportIndex = nReportIndex;
        this.scriptFilterName = scriptFilterName;
        _logger.info("\n\nReportFilterMaker Contructor > FilterContainer :" + fContainer);
        int level = 0;
        // The root variable is the filter name followed by level 0, e.g. name "f" gives "f0 =
        // newBOFilterNode(true);"; the root is created as AND, so only an OR container needs the
        // extra filterAnd line.
        outBuffer = new StringBuffer(scriptFilterName + level + " = newBOFilterNode(true);\n");
        if (fContainer != null) {
            if (fContainer.getOperator() == LogicalOperator.OR)
                outBuffer.append(scriptFilterName + level + ".filterAnd = false; \n");
            iterFilterChild(fContainer, level);
        }
    }

    /**
     * Builds script for one report object with at most one condition, without a node tree or
     * reportIndex; rptExpr must not be null because its qualification is read first.
     */
    public ReportFilterMaker(FilterCondition filtCond, ReportExpression rptExpr) {
        outBuffer = new StringBuffer();
        _logger.info("\n\nReportFilterMaker Contructor >  FilterCondition:" + filtCond + ", ReportExpression:" + rptExpr + "\n");
        String womType = ViewerTools.getWomType(rptExpr.getQualification());
        // curObjHasLOV is evaluated in the script itself and is true for every qualification
        // except a measure.
        outBuffer.append("var curObjHasLOV = (" + womType + " !=  _msr);\n");
        outBuffer.append("currFilObj = newBOObj('"
                + ViewerTools.escapeQuotes(rptExpr.getName()) + "', '"
                + rptExpr.getID() + "', "
                + womType + ", "
                + ViewerTools.getWomDataType(rptExpr.getType()) + "," + "'', "
                + "curObjHasLOV);\n");
        outBuffer.append("currFil = newBOFilter(_filterConst, currFilObj);\n");
        if (filtCond != null) {
            Operator operator = filtCond.getOperator();
            int iCount = filtCond.getOperandCount();
            outBuffer.append("currFil.operator = " + operator + ";\n");
            // List operators pack all values into one operand; other operators write at most the
            // first two operands.
            if (operator == Operator.IN_LIST || operator == Operator.NOT_IN_LIST) {
                printInListOperands(filtCond, iCount);
            } else {
                if (iCount > 0)
                    printOperand(0, filtCond);
                if (iCount > 1)
                    printOperand(1, filtCond);
            }
        } else {
            // No filter on this object: default operator depends on whether the object has a list of values
            outBuffer.append("currFil.operator = curObjHasLOV?" + Operator.IN_LIST + ":" + Operator.GREATER + ";\n");
            outBuffer.append("currFil.operands[0]='';\n");
        }
    }

    /**
     * Leaves the buffer empty, so toString returns an empty string.
     */
    public ReportFilterMaker() {
        scriptFilterName = "";
        outBuffer = new StringBuffer();
    }

    public String toString() {
        return outBuffer.toString();
    }

    /**
     * Visits children in index order, recursing into nested containers and emitting filter objects
     * as leaves; children of any other kind produce no script.
     */
    private void iterFilterChild(FilterContainer fContainer, int level) {
        int numChildren = fContainer.getChildCount();
        _logger.info("printFilterContainer > FilterContainer.length : " + numChildren);
        for (int j = 0; j < numChildren; ++j) {
            FilterConditionNode fn = fContainer.getFilterConditionNode(j);
            _logger.info("printFilterContainer > FilterConditionNode : " + fn);
            if (fn instanceof FilterContainer) {
                _logger.info("node instanceof FilterContainer");
                printFilterContainer((FilterContainer) fn, level);
            } else if (fn instanceof FilterObject) {
                _logger.info("node instanceof FilterObject");
                printFilterObject((FilterConditionObject) fn, level);
            }
        }
    }

    private void printFilterContainer(FilterContainer fCont, int level) {
        _logger.info("printFilterContainer > FilterContainer :" + fCont);
        // Creates the child node variable at level+1 before recursing, so the children's add calls
        // target it; e.g. an OR child of f0 emits "f1=f0.addNode(false);" followed by its own
        // children's lines.
        outBuffer.append(scriptFilterName + (level + 1) + "=");
        outBuffer.append(scriptFilterName + level +
                ".addNode(" +
                ((fCont.getOperator() == LogicalOperator.AND) ? "true" : "false") +
                ");\n");
        iterFilterChild(fCont, level + 1);
    }

    private void printFilterObject(FilterConditionObject filterObj, int level) {
        _logger.info("printFilterObject > FilterConditionObject:" + filterObj);
        // Assumes the node is a FilterObject whose operand is a FilterCondition; any other kind
        // throws ClassCastException at the casts.
        FilterObject fo = (FilterObject) filterObj;
        _logger.info("printFilterObject > FilterObject:" + fo + "\n");
        ReportExpression re = fo.getExpr();
        _logger.info("printFilterObject > filterObj.getExpr():" + re + "\n");
        String womType = ViewerTools.getWomType(re.getQualification());
        String strObj = "newBOObj('"
                + ViewerTools.escapeQuotes(re.getName()) + "', '"
                + re.getID() + "', "
                + womType + ", "
                + ViewerTools.getWomDataType(re.getType()) + ", "
                + "'', "
                + "(" + womType + " != _msr))";
        _logger.info("printFilterObject > currFilObj:" + strObj + "\n");
        outBuffer.append("currFilObj = " + strObj + ";\n");
        FilterCondition fCond = (FilterCondition) fo.getOperand();
        _logger.info("printFilterObject > filterCondition:" + fCond);
        int iCond = fCond.getOperandCount();
        Operator operator = fCond.getOperator();
        outBuffer.append("currFil = newBOFilter(_filterConst,currFilObj);\n");
        outBuffer.append("currFil.reportIndex=" + nReportIndex + ";\n");
        outBuffer.append("currFil.operator=" + operator + ";\n");
        if (operator == Operator.IN_LIST || operator == Operator.NOT_IN_LIST) {
            printInListOperands(fCond, iCond);
        } else {
            if (iCond > 0)
                printOperand(0, fCond);
            if (iCond > 1)
                printOperand(1, fCond);
        }
        // The add result is stored in the level+1 variable; a later sibling container reassigns
        // that name with addNode before adding its own children.
        outBuffer.append(scriptFilterName + (level + 1) + "=");
        outBuffer.append(scriptFilterName + level + ".add(currFil);\n");
    }

    private void printOperand(int iCond, FilterCondition fCond) {
        FilterConditionValue operand = fCond.getOperand(iCond);
        // Only constant operands produce a line, with the value escaped for a single-quoted script
        // string; other operand kinds leave that operand slot unset.
        if (operand instanceof FilterConditionConstant) {
            FilterConditionConstant c = (FilterConditionConstant) operand;
            outBuffer.append("currFil.operands[" + iCond + "]='"
                    + ViewerTools.escapeQuotes(c.getValue()) + "';\n");
        }
    }

    private void printInListOperands(FilterCondition fCond, int iCond) {
        // With no operands nothing is written, and only the operator line from the caller remains.
        if (iCond == 0)
            return;
        String list = "";
        // The first operand decides the form: if it is a constant, every constant operand is
        // joined with semicolons and escaped after joining, e.g. A, B and C give 'A;B;C';
        // otherwise only operand 0 is written as usual.
        if (fCond.getOperand(0) instanceof FilterConditionConstant) {
            for (int iVal = 0; iVal < iCond; iVal++) {
                FilterConditionValue operand = fCond.getOperand(iVal);
                if (operand instanceof FilterConditionConstant) {
                    FilterConditionConstant c = (FilterConditionConstant) operand;
                    if (iVal > 0)
                        list = list + ";";
                    list = list + c.getValue();
                }
            }
            outBuffer.append("currFil.kind=_filterConst;\n");
            outBuffer.append("currFil.operands[0]='" + ViewerTools.escapeQuotes(list) + "';\n");
        } else {
            printOperand(0, fCond);
        }
    }
}
