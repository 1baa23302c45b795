// Stand-in of the platform: a combination (union, minus, intersect) of queries
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class QueryOperatorNode extends QueryTreeNode {
    private final EList<QueryTreeNode> children = new BasicEList<>();
    private QueryOperator queryOperator = QueryOperator.NULL;

    public EList<QueryTreeNode> getChildren() { return children; }

    public QueryOperator getQueryOperator() { return queryOperator; }

    public void setQueryOperator(QueryOperator value) { queryOperator = value; }
}
