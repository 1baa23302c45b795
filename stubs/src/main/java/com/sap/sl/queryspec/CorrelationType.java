// Stand-in of the platform: how a sub-query is correlated
package com.sap.sl.queryspec;

public enum CorrelationType {
    NONE, ALL, ANY;

    public int getValue() { return ordinal(); }

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public String getName() { return getLiteral(); }

    public static CorrelationType get(int value) { return value >= 0 && value < values().length ? values()[value] : null; }
}
