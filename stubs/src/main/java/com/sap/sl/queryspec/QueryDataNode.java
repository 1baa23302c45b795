// Stand-in of the platform: a leaf of the query tree: one query
package com.sap.sl.queryspec;

public class QueryDataNode extends QueryTreeNode {
    private BOQuery boQuery;

    public BOQuery getBOQuery() { return boQuery; }

    public void setBOQuery(BOQuery value) { boQuery = value; }
}
