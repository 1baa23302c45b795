// Stand-in of the platform: the combination of queries
package com.sap.sl.queryspec;

public enum QueryOperator {
    NULL, UNION, MINUS, INTERSECT;
}
