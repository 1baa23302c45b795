// Stand-in of the platform: the combination of conditions
package com.sap.sl.queryspec;

public enum LogicalOperator {
    NULL, AND, OR;
}
