// Stand-in of the platform: a data provider (query) of a document, with the data its callers read
package com.sap.sl.dataprovider;

import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceHeader;
import com.sap.sl.parameter.ParameterProvider;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryspec.QuerySpec;

public class DataProvider implements ParameterProvider {
    private String id;
    private String name;
    private int rowCount;
    private DataSourceHeader dataSourceHeader;
    private DataSource dataSource;
    private QuerySpec querySpec;
    private QueryExecutionPlan queryExecutionPlan;
    private DPEditOptions editOptions = new DPEditOptions();
    private DPCapability capability;
    /**
     * This holds the data provider's org.json entry from the data file; the platform's data
     * provider has no such member and gets its results from the query engine.
     */
    private org.json.JSONObject data;

    /** The data provider's entry of the data file (columns, rows, ...). */
    public org.json.JSONObject getData() { return data; }

    public void setData(org.json.JSONObject value) { data = value; }

    public String getID() { return id; }

    public void setID(String value) { id = value; }

    public String getName() { return name; }

    public void setName(String value) { name = value; }

    public int getRowCount() { return rowCount; }

    public void setRowCount(int value) { rowCount = value; }

    public DataSourceHeader getDataSourceHeader() { return dataSourceHeader; }

    public void setDataSourceHeader(DataSourceHeader value) { dataSourceHeader = value; }

    public DataSource getDataSource() { return dataSource; }

    public void setDataSource(DataSource value) { dataSource = value; }

    public QuerySpec getQuerySpec() { return querySpec; }

    public void setQuerySpec(QuerySpec value) { querySpec = value; }

    public QueryExecutionPlan getQueryExecutionPlan() { return queryExecutionPlan; }

    public void setQueryExecutionPlan(QueryExecutionPlan value) { queryExecutionPlan = value; }

    public DPEditOptions getEditOptions() { return editOptions; }

    public void setEditOptions(DPEditOptions value) { editOptions = value; }

    public DPCapability getCapability() { return capability; }

    public void setCapability(DPCapability value) { capability = value; }
}
