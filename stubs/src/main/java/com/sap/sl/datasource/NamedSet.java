// Stand-in of the platform: a named set of a hierarchy
package com.sap.sl.datasource;

public interface NamedSet extends DataSourceElement, BusinessLayerItem {
    Hierarchy getHierarchy();
}
