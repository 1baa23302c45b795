// Stand-in of the platform: a business set as shown in the business layer
package com.sap.sl.datasource;

public interface BusinessSetAlias extends BusinessLayerItem, DataSourceElement {
    BusinessSet getBusinessSet();
}
