// Stand-in of the platform: the plan (scripts) a data provider runs
package com.sap.sl.queryexecutionplan;

import org.eclipse.emf.ecore.EObject;

public interface QueryExecutionPlan extends EObject {
    QueryExecutionPlanNode getQueryExecPlanTree();
}
