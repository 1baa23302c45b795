// Stand-in of the platform: the data type of a universe object
package com.sap.sl.datasource;

public enum DataType {
    STRING, NUMERIC, DATE, DATE_TIME, CALENDAR_DATE, BOOLEAN, BLOB, TEXT, MEMBER;

    public int getValue() { return ordinal(); }
}
