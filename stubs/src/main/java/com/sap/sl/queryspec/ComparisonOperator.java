// Stand-in of the platform: the operator of a condition
package com.sap.sl.queryspec;

public enum ComparisonOperator {
    EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, BETWEEN, NOT_BETWEEN, IN_LIST, NOT_IN_LIST, IS_NULL, NOT_IS_NULL, LIKE, NOT_LIKE, BOTH, EXCEPT, EXISTS;

    public int getValue() { return ordinal(); }

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public static ComparisonOperator get(int value) { return value >= 0 && value < values().length ? values()[value] : null; }

    public static ComparisonOperator getByName(String name) {
        for (ComparisonOperator v : values()) if (v.getLiteral().equals(name)) return v;
        return null;
    }
}
