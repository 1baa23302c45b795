// Stand-in of the platform: an OLAP analysis dimension
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;

public interface AnalysisDimension extends BusinessLayerItem, DataSourceElement {
    AnalysisDimensionType getType();

    EList<Hierarchy> getHierarchies();

    Hierarchy getDefaultHierarchy();
}
