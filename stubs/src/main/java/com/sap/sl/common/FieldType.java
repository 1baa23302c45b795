// Stand-in of the platform: the type of a field's value
package com.sap.sl.common;

public enum FieldType {
    STRING, DOUBLE, DATE;
}
