// Stand-in of the platform: a SAP BW key date variable
package com.sap.sl.parameter;

public interface SapBwKeyDateVariable extends SapBwVariable {

}
