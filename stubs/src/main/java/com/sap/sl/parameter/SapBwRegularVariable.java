// Stand-in of the platform: a SAP BW variable other than the key date
package com.sap.sl.parameter;

public interface SapBwRegularVariable extends SapBwVariable {

}
