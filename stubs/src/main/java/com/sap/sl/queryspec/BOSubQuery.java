// Stand-in of the platform: a sub-query of a condition
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class BOSubQuery extends BOQuery {
    private CorrelationType correlationType = CorrelationType.NONE;

    /** The conditions of the sub-query: the children of its condition tree. */
    public EList<ConditionTreeNode> getConditions() {
        ConditionTreeNode tree = getConditionPart().getConditionTree();
        return tree != null ? tree.getChildren() : new BasicEList<>();
    }

    public CorrelationType getCorrelationType() { return correlationType; }

    public void setCorrelationType(CorrelationType value) { correlationType = value; }
}
