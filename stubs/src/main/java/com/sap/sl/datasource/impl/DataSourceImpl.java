// Stand-in of the platform: a universe of the data file ("universes": id, name, type, objects, limits, supported operators)
package com.sap.sl.datasource.impl;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.sap.sl.cdp.customdatasourceinfo.CustomDataSourceInfo;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.ComparisonOperator;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataSourceHeader;
import com.sap.sl.datasource.FilterCapability;
import com.sap.sl.datasource.Prompt;
import com.sap.sl.datasource.QueryCapability;
import com.sap.sl.datasourceinfo.DataSourceInfo;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.parameter.Parameter;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataSourceImpl extends MinimalEObjectImpl.Container implements DataSource {
    private final JSONObject data;
    private final Map<String, BusinessObjectImpl> elements = new HashMap<>();
    private final EList<BusinessLayerItem> items = new BasicEList<>();
    private final EList<ComparisonOperator> operators = new BasicEList<>();

    /** The universe of the data file with this id (a data provider's data source key), or null. */
    public static DataSourceImpl of(String id) {
        for (JSONObject u : PlatformData.list("universes")) if (u.getString("id").equals(id)) return new DataSourceImpl(u);
        return null;
    }

    private DataSourceImpl(JSONObject data) {
        this.data = data;
        JSONArray objects = data.getJSONArray("objects");
        for (int i = 0; i < objects.length(); i++) {
            JSONObject o = objects.getJSONObject(i);
            BusinessObjectImpl item = switch (o.getString("kind")) {
                case "dimension" -> new DimensionImpl(o);
                case "measure" -> new MeasureImpl(o);
                case "detail" -> new AttributeImpl(o);
                default -> new HierarchyImpl(o);
            };
            items.add(item);
            elements.put(item.getIdentifier(), item);
            JSONArray levels = o.optJSONArray("levels");
            for (int l = 0; levels != null && l < levels.length(); l++) {
                LevelImpl level = new LevelImpl(levels.getJSONObject(l));
                level.setContainer(item);
                ((HierarchyImpl) item).getLevels().add(level);
                elements.put(level.getIdentifier(), level);
            }
        }
        for (BusinessObjectImpl item : elements.values()) if (item.data.has("parent")) item.setContainer(elements.get(item.data.getString("parent")));
        JSONArray names = data.optJSONArray("operators");
        for (ComparisonOperator op : ComparisonOperator.values()) if (names == null || names.toList().contains(op.getLiteral())) operators.add(op);
    }

    public DataSourceHeader getHeader() {
        return new DataSourceHeader() {
            public String getKey() { return data.getString("id"); }

            public String getName() { return data.getString("name"); }

            public String getLongName() { return data.getString("name"); }

            public String getDescription() { return data.optString("description", ""); }

            public DataSourceInfo getDataSourceInfo() {
                return new CustomDataSourceInfo() {
                    public DataSourceType getDataSourceType() { return DataSourceType.valueOf(data.getString("type")); }

                    public String getDataSourceSubType() { return data.optString("subType", null); }

                    /** A file data source keeps its file's name as its first reserved parameter. */
                    public Map<String, Object> getDsParameters() { return Map.of("ds.custom.reservedkey1", data.optString("file", getName())); }
                };
            }

            // The header always gives a new empty parameter list here; the platform returns the
            // parameters that the data source's header defines.
            public EList<Parameter> getParameters() { return new BasicEList<>(); }
        };
    }

    public DataSourceElement getDataSourceElement(String identifier) { return elements.get(identifier); }

    public EList<BusinessLayerItem> getBusinessLayerItemFlatList() { return items; }

    /** The universe defines no prompts of its own; queries hold theirs. */
    public EList<Prompt> getPrompts() { return new BasicEList<>(); }

    /** The operators listed in the data file ("operators", by literal), else all. */
    public QueryCapability getQueryCapability() {
        return () -> new FilterCapability() {
            public EList<ComparisonOperator> getSupportedComparisonOperators() { return operators; }

            public EList<ComparisonOperator> getSupportedLevelBasedHierarchyComparisonOperators() { return operators; }

            public EList<ComparisonOperator> getSupportedValueBasedHierarchyComparisonOperators() { return operators; }

            public boolean isFreeValuesForMultiValuesPromptSupported() { return data.optBoolean("freeValuesInPrompts", true); }
        };
    }

    public int getMaxRowsRetrieved() { return data.optInt("maxRows"); }

    public int getMaxRetrievalTime() { return data.optInt("maxTime"); }
}
