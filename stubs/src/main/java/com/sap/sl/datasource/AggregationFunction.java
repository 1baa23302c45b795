// Stand-in of the platform: the aggregation of a measure
package com.sap.sl.datasource;

public enum AggregationFunction {
    NONE, SUM, COUNT, AVERAGE, MIN, MAX;

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public String getName() { return getLiteral(); }
}
