// Stand-in of the platform: the properties of a list of values
package com.sap.sl.lov;

public interface LovProperties {
    boolean isHierarchical();

    boolean isRefreshable();

    boolean isWithKeyValues();

    boolean isWithParameters();

    boolean isDelegatedSearchMandatory();

    boolean isUserDelegatedSearchAllowed();

    boolean isUserSearchOnKeyAllowed();

    boolean isAnyLevelSelectionSupported();

    boolean isCustomLevelSelectionSupported();

    int getColumnMappingIndex();

    int getLevelMappingIndex();

    int getLevelCount();
}
