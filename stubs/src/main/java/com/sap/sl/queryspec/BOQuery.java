// Stand-in of the platform: a query: result objects, conditions and scope of analysis
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class BOQuery {
    private String name;
    private final EList<ResultObject> resultObjects = new BasicEList<>();
    private final ConditionPart conditionPart = new ConditionPart();
    private final EList<DrillScopeObject> drillScopeObjects = new BasicEList<>();

    public String getName() { return name; }

    public void setName(String value) { name = value; }

    public EList<ResultObject> getResultObjects() { return resultObjects; }

    public ConditionPart getConditionPart() { return conditionPart; }

    public EList<DrillScopeObject> getDrillScopeObjects() { return drillScopeObjects; }
}
