// Stand-in of the platform: the data type of a parameter's values
package com.sap.sl.parameter;

public enum DataType {
    STRING, NUMERIC, DATE, DATE_TIME, TEXT;
}
