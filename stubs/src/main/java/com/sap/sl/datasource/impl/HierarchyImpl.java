// Stand-in of the platform: a hierarchy of a universe of the data file, with its levels
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.HierarchyType;
import com.sap.sl.datasource.Level;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.json.JSONObject;

public class HierarchyImpl extends BusinessObjectImpl implements Hierarchy {
    private final EList<Level> levels = new BasicEList<>();
    private int maxDepth;

    public HierarchyImpl(JSONObject data) {
        super(data);
        maxDepth = data.optInt("maxDepth", -1);
    }

    public HierarchyType getType() { return HierarchyType.valueOf(data.optString("hierarchyType", "VALUE_BASED")); }

    public EList<Level> getLevels() { return levels; }

    public int getMaxDepth() { return maxDepth; }

    public void setMaxDepth(int value) { maxDepth = value; }

    public boolean isDefaultHierarchy() { return data.optBoolean("default"); }

    public boolean isUserDelegatedSearchAllowed() { return data.optBoolean("userSearch"); }

    public boolean isAllowsMemberSelection() { return data.optBoolean("memberSelection"); }

    /** Completing a selection down to a depth needs a depth. */
    public boolean isAllowsMemberSelectionCompletion() { return maxDepth > 0; }
}
