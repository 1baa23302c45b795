// Stand-in of the platform: reads and changes data providers
package com.sap.sl.dataprovider.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryspec.QuerySpec;

public interface DataProviderService {
    DataSource getDataSource(DataProvider dp);

    QuerySpec getQuerySpec(DataProvider dp);

    void setQuerySpec(DataProvider dp, QuerySpec querySpec);

    QueryExecutionPlan getQueryExecutionPlan(DataProvider dp, boolean optimised);
}
