// Stand-in of the platform: creates parameter objects
package com.sap.sl.parameter;

public class ParameterFactory {
    public static final ParameterFactory eINSTANCE = new ParameterFactory();

    public Range createRange() { return new Range(); }
}
