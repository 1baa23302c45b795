// Stand-in of the platform: reads and changes custom (Excel, text, free-hand SQL) data providers
package com.sap.sl.cdp.services;

import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.cdp.customdatasource.CDPResultObjectList;
import com.sap.sl.cdp.dataprovider.CDPQueryProperties;
import com.sap.sl.cdp.dataprovider.CustomDPEditOptions;
import com.sap.sl.cdp.dataprovider.CustomDataProviderState;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.queryspec.QueryParameters;
import java.util.List;

public interface CustomDataProviderService extends DataProviderService {
    CDPQueryProperties getQueryProperties(DataProvider dp, CustomDataProviderState state);

    CustomDPEditOptions getDPEditOptions(DataProvider dp, CustomDataProviderState state);

    QueryParameters getQueryParameters(DataProvider dp);

    void setQueryParameters(DataProvider dp, QueryParameters parameters);

    CDPResultObjectList getCDPResultObjects(DataProvider dp);

    void updateCDPDataSourceObjects(List<CDPResultObject> resultObjects, DataProvider dp);
}
