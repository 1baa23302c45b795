// Stand-in of the platform: a calculated member of a hierarchy
package com.sap.sl.datasource;

public interface CalculatedMember extends DataSourceElement, BusinessLayerItem {

}
