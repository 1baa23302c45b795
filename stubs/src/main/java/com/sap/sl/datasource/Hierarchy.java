// Stand-in of the platform: a hierarchy
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;

public interface Hierarchy extends BusinessObject {
    HierarchyType getType();

    EList<Level> getLevels();

    int getMaxDepth();

    void setMaxDepth(int value);

    boolean isDefaultHierarchy();

    boolean isUserDelegatedSearchAllowed();

    boolean isAllowsMemberSelection();

    boolean isAllowsMemberSelectionCompletion();
}
