// Stand-in of the platform: the kind of a member set expression
package com.sap.sl.queryspec;

public enum QuerySetType {
    MEMBER(7), CHILDREN(2), DESCENDANTS(3), PARENT(5), ANCESTORS(1), SIBLINGS(6), DESCENDANTS_BY_LEVEL(12), DESCENDANTS_BY_DISTANCE(11), ALL_MEMBERS(8), HIERARCHY_MEMBERS_LEVEL(10), HIERARCHY_MEMBERS_DISTANCE(9);

    private final int value;

    QuerySetType(int value) { this.value = value; }

    public int getValue() { return value; }
}
