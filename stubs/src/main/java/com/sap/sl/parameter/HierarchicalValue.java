// Stand-in of the platform: a value of a hierarchy, with its path of ancestors
package com.sap.sl.parameter;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class HierarchicalValue extends FlatValue {
    private final EList<FlatValue> valuePath = new BasicEList<>();

    public EList<FlatValue> getValuePath() { return valuePath; }

    /** The depth of the value: the length of its path. */
    public int getLevelDepth() { return valuePath.size(); }
}
