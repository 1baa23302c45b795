// Stand-in of the platform: the data provider service: works on what the data provider holds
package com.sap.sl.sdk.dataprovider.service;

import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.impl.DataSourceImpl;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryexecutionplan.impl.QueryExecutionPlanImpl;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.util.QuerySpecReader;

public class DataProviderContextualService implements RemoteDataProviderService {
    /** The universe of the data file that the data provider's data source names, loaded once. */
    public DataSource getDataSource(DataProvider dp) {
        if (dp.getDataSource() == null) dp.setDataSource(DataSourceImpl.of(dp.getDataSourceHeader().getKey()));
        return dp.getDataSource();
    }

    /** The data provider's query of the data file, read once. */
    public QuerySpec getQuerySpec(DataProvider dp) {
        if (dp.getQuerySpec() == null) dp.setQuerySpec(QuerySpecReader.read(getDataSource(dp), dp.getData().optJSONObject("query")));
        return dp.getQuerySpec();
    }

    public void setQuerySpec(DataProvider dp, QuerySpec querySpec) { dp.setQuerySpec(querySpec); }

    /** The plan computed from the data provider's query, or the plan whose scripts the user changed; one plan, whether optimised or not. */
    public QueryExecutionPlan getQueryExecutionPlan(DataProvider dp, boolean optimised) {
        QueryExecutionPlanImpl plan = (QueryExecutionPlanImpl) dp.getQueryExecutionPlan();
        if (plan == null || !plan.isCustom()) dp.setQueryExecutionPlan(new QueryExecutionPlanImpl(getDataSource(dp), getQuerySpec(dp)));
        return dp.getQueryExecutionPlan();
    }

    public DPEditOptions getEditOptions(DataProvider dp) { return dp.getEditOptions(); }

    public void setEditOptions(DataProvider dp, DPEditOptions options) { dp.setEditOptions(options); }
}
