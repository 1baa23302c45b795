// Stand-in of the platform: the kind of a SAP BW variable
package com.sap.sl.parameter;

public enum SapBwVariableObjectType {
    KEY_DATE, REGULAR;

    public int getValue() { return ordinal(); }
}
