// Stand-in of the platform: a predefined filter
package com.sap.sl.datasource;

public interface Filter extends BusinessLayerItem, DataSourceElement {

}
