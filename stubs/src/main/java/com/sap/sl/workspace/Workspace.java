// Stand-in of the platform: the data providers of an open document
package com.sap.sl.workspace;

import com.sap.sl.parameter.ParameterProvider;

public interface Workspace extends ParameterProvider {

}
