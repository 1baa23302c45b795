// Stand-in of the platform: a list of values opened on a data provider
package com.sap.sl.lov.impl;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovProvider;

public interface LovProviderImpl extends LovProvider {
    DataProvider getDataProvider();
}
