// Stand-in of the platform: a combination (union, minus, intersect) of the scripts of a query execution plan
package com.sap.sl.queryexecutionplan.impl;

import com.sap.sl.queryexecutionplan.OperatorNode;
import com.sap.sl.queryexecutionplan.OperatorType;
import com.sap.sl.queryexecutionplan.QueryExecutionPlanNode;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class OperatorNodeImpl extends MinimalEObjectImpl.Container implements OperatorNode {
    private final OperatorType type;
    private final EList<QueryExecutionPlanNode> children = new BasicEList<>();

    public OperatorNodeImpl(OperatorType type) { this.type = type; }

    public OperatorType getOperatorType() { return type; }

    public EList<QueryExecutionPlanNode> getChildren() { return children; }

    /** The combined nodes, as eAllContents walks them. */
    @Override
    public EList<EObject> eContents() { return new BasicEList<EObject>(children); }
}
