// Stand-in of the platform: a sort order
package com.sap.sl.common;

public enum SortOrder {
    ASCENDING, DESCENDING;
}
