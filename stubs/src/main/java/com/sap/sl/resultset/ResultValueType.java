// Stand-in of the platform: the type of a value of a result set
package com.sap.sl.resultset;

public enum ResultValueType {
    STRING, INT, FLOAT, DOUBLE, CURRENCY, BOOLEAN, DATE, TIME, DATE_TIME, TIMESTAMP, BLOB, NULL;
}
