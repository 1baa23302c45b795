// Stand-in of the platform: a dimension of a universe of the data file
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.Dimension;
import com.sap.sl.datasource.Hierarchy;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.json.JSONObject;

public class DimensionImpl extends BusinessObjectImpl implements Dimension {
    public DimensionImpl(JSONObject data) { super(data); }

    /** A relational dimension has no hierarchy of its own. */
    public Hierarchy getActiveHierarchy() { return null; }

    public EList<Hierarchy> getHierarchies() { return new BasicEList<>(); }
}
