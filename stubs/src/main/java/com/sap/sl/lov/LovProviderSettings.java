// Stand-in of the platform: the settings of an opened list of values
package com.sap.sl.lov;

public interface LovProviderSettings {
    void setForceRefresh(boolean value);

    SortSettings getSortSettings();
}
