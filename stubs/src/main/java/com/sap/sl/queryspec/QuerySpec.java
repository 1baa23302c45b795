// Stand-in of the platform: the query specification of a data provider: its tree of queries and its parameters
package com.sap.sl.queryspec;

public class QuerySpec {
    private QueryTreeNode queriesTree;
    private QueryParameters queryParameters = new QueryParameters();

    public QueryTreeNode getQueriesTree() { return queriesTree; }

    public void setQueriesTree(QueryTreeNode value) { queriesTree = value; }

    public QueryParameters getQueryParameters() { return queryParameters; }

    public void setQueryParameters(QueryParameters value) { queryParameters = value; }
}
