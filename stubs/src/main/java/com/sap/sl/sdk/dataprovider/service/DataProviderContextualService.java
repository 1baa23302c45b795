// Stand-in of the platform: the data provider service: works on what the data provider holds
package com.sap.sl.sdk.dataprovider.service;

import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryspec.QuerySpec;

public class DataProviderContextualService implements RemoteDataProviderService {
    public DataSource getDataSource(DataProvider dp) { return dp.getDataSource(); }

    public QuerySpec getQuerySpec(DataProvider dp) { return dp.getQuerySpec(); }

    public void setQuerySpec(DataProvider dp, QuerySpec querySpec) { dp.setQuerySpec(querySpec); }

    /** The data provider's plan; it holds one plan, whether optimised or not. */
    public QueryExecutionPlan getQueryExecutionPlan(DataProvider dp, boolean optimised) { return dp.getQueryExecutionPlan(); }

    public DPEditOptions getEditOptions(DataProvider dp) { return dp.getEditOptions(); }

    public void setEditOptions(DataProvider dp, DPEditOptions options) { dp.setEditOptions(options); }
}
