// Stand-in of the platform: what a list of values is built from
package com.sap.sl.lov;

public interface LovInfo {
    String getObjectID();

    String getSourceID();

    LovType getLovType();
}
