// Stand-in of the platform: the kind of a hierarchy
package com.sap.sl.datasource;

public enum HierarchyType {
    LEVEL_BASED, VALUE_BASED;
}
