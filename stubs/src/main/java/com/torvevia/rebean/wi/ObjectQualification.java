// Stand-in of the platform: qualification of a report object (class, filter, dimension, ...).
package com.torvevia.rebean.wi;

public enum ObjectQualification {
    CLASS, FILTER, DIMENSION, DETAIL, MEASURE, HIERARCHY, LINKED_DIMENSION;

    public int value() { return ordinal(); }
}
