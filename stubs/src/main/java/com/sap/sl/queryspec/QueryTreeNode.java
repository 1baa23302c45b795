// Stand-in of the platform: a node of a query specification's tree of queries
package com.sap.sl.queryspec;

public class QueryTreeNode {

}
