// Stand-in of the platform: the kind of a SAP BW variable
package com.sap.sl.parameter;

public enum SapBwVariableObjectType {
    REGULAR, KEY_DATE;

    public int getValue() { return ordinal(); }
}
