// Stand-in of the platform: a ranking condition
package com.sap.sl.queryspec;

public class RankCondition extends ComparisonCondition {
    private AnalyticalFunction analyticalFunction;

    public AnalyticalFunction getAnalyticalFunction() { return analyticalFunction; }

    public void setAnalyticalFunction(AnalyticalFunction value) { analyticalFunction = value; }
}
