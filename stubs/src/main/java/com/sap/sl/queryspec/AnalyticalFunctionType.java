// Stand-in of the platform: the kind of a ranking
package com.sap.sl.queryspec;

public enum AnalyticalFunctionType {
    TOP, BOTTOM, TOP_PERCENT, BOTTOM_PERCENT;

    public int getValue() { return ordinal(); }

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public String getName() { return getLiteral(); }

    public static AnalyticalFunctionType get(int value) { return value >= 0 && value < values().length ? values()[value] : null; }
}
