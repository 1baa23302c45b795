// Stand-in of the platform: a SAP BW variable
package com.sap.sl.parameter;

public interface SapBwVariable extends Parameter {
    SapBwVariableObjectType getSapBwVariableObjectType();
}
