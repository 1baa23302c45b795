// Stand-in of the platform: creates fields
package com.sap.sl.common;

public class CommonFactory {
    public static final CommonFactory eINSTANCE = new CommonFactory();

    public Field createField() { return new Field(); }
}
