// Stand-in of the platform: the filter part of a query: its condition tree
package com.sap.sl.queryspec;

public class ConditionPart {
    private ConditionTreeNode conditionTree;

    public ConditionTreeNode getConditionTree() { return conditionTree; }

    public void setConditionTree(ConditionTreeNode value) { conditionTree = value; }
}
