// Stand-in of the platform: a combination of scripts in a query execution plan
package com.sap.sl.queryexecutionplan;

import org.eclipse.emf.common.util.EList;

public interface OperatorNode extends QueryExecutionPlanNode {
    OperatorType getOperatorType();

    EList<QueryExecutionPlanNode> getChildren();
}
