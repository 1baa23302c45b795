// Stand-in of the platform: the kind of a condition
package com.sap.sl.queryspec;

public enum ConditionType {
    COMPARISON, PREDEFINED, RANK, PERCENT_RANK, SUB_QUERY;

    public int getValue() { return ordinal(); }

    public static ConditionType get(int value) { return value >= 0 && value < values().length ? values()[value] : null; }
}
