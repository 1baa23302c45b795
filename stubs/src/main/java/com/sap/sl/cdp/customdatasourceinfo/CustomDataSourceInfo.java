// Stand-in of the platform: the kind and parameters of a custom data source
package com.sap.sl.cdp.customdatasourceinfo;

import com.sap.sl.datasourceinfo.DataSourceInfo;
import java.util.Map;

public interface CustomDataSourceInfo extends DataSourceInfo {
    Map<String, Object> getDsParameters();
}
