// Stand-in of the platform: how the scripts of a plan are combined
package com.sap.sl.queryexecutionplan;

public enum OperatorType {
    UNION, MINUS, INTERSECT, SEQUENCE;

    /** The name in the platform's camel case, e.g. IN_LIST is "InList". */
    public String getLiteral() {
        StringBuilder s = new StringBuilder();
        for (String p : name().split("_")) s.append(p.charAt(0)).append(p.substring(1).toLowerCase());
        return s.toString();
    }

    public String getName() { return getLiteral(); }
}
