// Stand-in of the platform: reads and changes data providers, with their edit options
package com.sap.sl.sdk.dataprovider.service;

import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;

public interface RemoteDataProviderService extends DataProviderService {
    DPEditOptions getEditOptions(DataProvider dp);

    void setEditOptions(DataProvider dp, DPEditOptions options);
}
