// Stand-in of the platform: a node of a query's condition tree
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ConditionTreeNode {
    private final EList<ConditionTreeNode> children = new BasicEList<>();
    private Condition condition;
    private LogicalOperator logicalOperator = LogicalOperator.NULL;

    public EList<ConditionTreeNode> getChildren() { return children; }

    public Condition getCondition() { return condition; }

    public void setCondition(Condition value) { condition = value; }

    public LogicalOperator getLogicalOperator() { return logicalOperator; }

    public void setLogicalOperator(LogicalOperator value) { logicalOperator = value; }
}
