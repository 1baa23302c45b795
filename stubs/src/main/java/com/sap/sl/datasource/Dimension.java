// Stand-in of the platform: a dimension
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;

public interface Dimension extends BusinessObject {
    Hierarchy getActiveHierarchy();

    EList<Hierarchy> getHierarchies();
}
