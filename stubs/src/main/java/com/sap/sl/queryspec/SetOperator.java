// Stand-in of the platform: the operator of a business set condition
package com.sap.sl.queryspec;

public enum SetOperator {
    MEMBERS, MEMBERS_AT, JOINERS, LEAVERS;

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public static SetOperator getByName(String name) {
        for (SetOperator v : values()) if (v.getLiteral().equals(name)) return v;
        return null;
    }
}
