// Stand-in of the platform: a node of a query execution plan
package com.sap.sl.queryexecutionplan;

import org.eclipse.emf.ecore.EObject;

public interface QueryExecutionPlanNode extends EObject {

}
