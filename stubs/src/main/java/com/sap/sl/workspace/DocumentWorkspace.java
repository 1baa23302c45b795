// Stand-in of the platform: the workspace of an open document, holding its data providers of the data file.
package com.sap.sl.workspace;

import com.sap.sl.dataprovider.DPEditOptions;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.DataSourceHeader;
import com.sap.sl.datasourceinfo.DataSourceInfo;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterImpl;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentWorkspace implements Workspace {
    private final List<DataProvider> dataProviders = new ArrayList<>();
    private final List<Parameter> parameters = new ArrayList<>();

    public DocumentWorkspace(JSONObject document) {
        JSONArray dps = document.getJSONArray("dataProviders");
        for (int i = 0; i < dps.length(); i++) dataProviders.add(dataProvider(dps.getJSONObject(i)));
        parameters.addAll(ParameterImpl.load(dataProviders));
    }

    private static DataProvider dataProvider(JSONObject data) {
        DataProvider dp = new DataProvider();
        dp.setID(data.getString("id"));
        dp.setName(data.getString("name"));
        dp.setRowCount(data.getJSONArray("rows").length());
        dp.setData(data);
        DPEditOptions options = new DPEditOptions();
        options.setRefreshable(data.optBoolean("refreshable", true));
        dp.setEditOptions(options);
        JSONObject source = data.getJSONObject("dataSource");
        dp.setCapability(() -> source.optString("lovSelectionMode", null));
        DataSourceInfo info = new DataSourceInfo() {
            public DataSourceType getDataSourceType() { return DataSourceType.valueOf(source.optString("type", "DSL")); }

            public String getDataSourceSubType() { return source.optString("subType", null); }
        };
        dp.setDataSourceHeader(new DataSourceHeader() {
            public String getKey() { return source.getString("id"); }

            public String getName() { return source.getString("name"); }

            public String getLongName() { return source.getString("name"); }

            public String getDescription() { return source.optString("description", ""); }

            public DataSourceInfo getDataSourceInfo() { return info; }

            public EList<Parameter> getParameters() { return new BasicEList<>(); }
        });
        return dp;
    }

    public List<DataProvider> getDataProviders() { return dataProviders; }

    public List<Parameter> getParameters() { return parameters; }
}
