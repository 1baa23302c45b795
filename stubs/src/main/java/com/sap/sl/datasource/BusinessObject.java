// Stand-in of the platform: a result object of a universe
package com.sap.sl.datasource;

public interface BusinessObject extends DataSourceElement, BusinessLayerItem {
    DataType getDataType();

    boolean isForResult();

    boolean isForFilter();

    boolean isForSort();

    boolean isWithListOfValues();

    boolean isIndexAware();
}
