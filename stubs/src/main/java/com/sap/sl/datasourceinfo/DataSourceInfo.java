// Stand-in of the platform: what kind of data source a data provider uses
package com.sap.sl.datasourceinfo;

public interface DataSourceInfo {
    DataSourceType getDataSourceType();

    String getDataSourceSubType();
}
