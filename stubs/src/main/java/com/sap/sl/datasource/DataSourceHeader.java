// Stand-in of the platform: the header (names, key, kind) of a data source
package com.sap.sl.datasource;

import com.sap.sl.datasourceinfo.DataSourceInfo;
import com.sap.sl.parameter.Parameter;
import org.eclipse.emf.common.util.EList;

public interface DataSourceHeader {
    String getKey();

    String getName();

    String getLongName();

    String getDescription();

    DataSourceInfo getDataSourceInfo();

    EList<Parameter> getParameters();
}
