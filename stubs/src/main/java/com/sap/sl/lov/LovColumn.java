// Stand-in of the platform: a column of a list of values
package com.sap.sl.lov;

public interface LovColumn {
    String getCaption();
}
