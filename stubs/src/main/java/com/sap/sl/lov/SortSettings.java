// Stand-in of the platform: the sort of a list of values
package com.sap.sl.lov;

import com.sap.sl.common.SortOrder;

public interface SortSettings {
    SortOrder getSortOrder();

    int getSortedColumnIndex();
}
