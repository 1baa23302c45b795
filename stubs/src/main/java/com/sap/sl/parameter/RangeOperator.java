// Stand-in of the platform: the operator of a range
package com.sap.sl.parameter;

public enum RangeOperator {
    EQUAL, BETWEEN, NOT_BETWEEN;

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public static RangeOperator getByName(String name) {
        for (RangeOperator v : values()) if (v.getLiteral().equals(name)) return v;
        return null;
    }
}
