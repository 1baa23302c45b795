// Stand-in of the platform: what has parameters to answer (a workspace, a data provider, a list of values)
package com.sap.sl.parameter;

public interface ParameterProvider {

}
