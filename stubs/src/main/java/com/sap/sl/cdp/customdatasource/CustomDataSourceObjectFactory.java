// Stand-in of the platform: creates the result objects of custom data sources
package com.sap.sl.cdp.customdatasource;

import com.sap.sl.datasource.BusinessObject;

public class CustomDataSourceObjectFactory {
    public static CDPResultObject createCDPResultObject(BusinessObject object) {
        CDPResultObject result = new CDPResultObject();
        result.setId(object.getIdentifier());
        result.setName(object.getName());
        return result;
    }
}
