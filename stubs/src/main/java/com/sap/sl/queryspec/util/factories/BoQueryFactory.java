// Stand-in of the platform: creates the query of a query specification
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QuerySpec;

public class BoQueryFactory {
    /** A new query without conditions (its first condition node becomes its tree), set as the query specification's tree when it has none yet. */
    public static BOQuery createBoQuery(QuerySpec querySpec) {
        BOQuery query = new BOQuery();
        if (querySpec != null && querySpec.getQueriesTree() == null) {
            QueryDataNode node = new QueryDataNode();
            node.setBOQuery(query);
            querySpec.setQueriesTree(node);
        }
        return query;
    }
}
