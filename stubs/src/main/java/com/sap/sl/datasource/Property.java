// Stand-in of the platform: a property of an OLAP object
package com.sap.sl.datasource;

public interface Property extends DataSourceElement, BusinessLayerItem {

}
