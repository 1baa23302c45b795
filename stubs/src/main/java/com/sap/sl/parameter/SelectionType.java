// Stand-in of the platform: how the values of an answer are chosen
package com.sap.sl.parameter;

public enum SelectionType {
    SINGLE_VALUE, MULTI_VALUE, INTERVAL, COMPLEX, SKIPPED;
}
