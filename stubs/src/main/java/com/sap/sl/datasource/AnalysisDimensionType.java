// Stand-in of the platform: the kind of an analysis dimension
package com.sap.sl.datasource;

public enum AnalysisDimensionType {
    STANDARD, TIME;
}
