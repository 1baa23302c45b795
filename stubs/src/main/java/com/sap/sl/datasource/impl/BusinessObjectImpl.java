// Stand-in of the platform: an object of a universe of the data file (its entry: id, name, path, description, dataType, sql, flags)
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.DataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.json.JSONObject;

public class BusinessObjectImpl extends MinimalEObjectImpl.Container implements BusinessObject {
    protected final JSONObject data;
    private EObject container;

    public BusinessObjectImpl(JSONObject data) { this.data = data; }

    /** The object holding this one: a detail's dimension or measure, a level's hierarchy. */
    @Override
    public EObject eContainer() { return container; }

    public void setContainer(EObject value) { container = value; }

    /** The column (Table.Column) that scripts select for the object. */
    public String getSql() { return data.optString("sql", getName()); }

    public String getIdentifier() { return data.getString("id"); }

    public String getName() { return data.getString("name"); }

    public String getDescription() { return data.optString("description", ""); }

    public String getPath() { return data.optString("path", null); }

    public DataType getDataType() { return DataType.valueOf(data.optString("dataType", "STRING")); }

    public boolean isForResult() { return data.optBoolean("forResult", true); }

    public boolean isForFilter() { return data.optBoolean("forFilter", true); }

    public boolean isForSort() { return data.optBoolean("forSort", true); }

    public boolean isWithListOfValues() { return data.optBoolean("lov", true); }

    public boolean isIndexAware() { return data.optBoolean("indexAware", false); }
}
