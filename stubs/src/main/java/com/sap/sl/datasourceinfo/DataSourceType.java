// Stand-in of the platform: the kind of a data source
package com.sap.sl.datasourceinfo;

public enum DataSourceType {
    QT, DSL, DIRECT_ACCESS, OPEN, PQUERY, TXT, XLS, EXT, FHSQL;

    public int getValue() { return ordinal(); }
}
