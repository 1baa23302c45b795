// Stand-in of the platform: a context to choose
package com.sap.sl.parameter;

public interface ContextParameter extends Parameter {

}
