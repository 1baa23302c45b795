// Stand-in of the platform: a drill filter, an object of a data provider and the value it is drilled on.
package com.torvevia.rebean.wi.model.viewing.drill;

public class IDrillElement {
    private final String objectName;
    private final String value;

    public IDrillElement(String objectName, String value) {
        this.objectName = objectName;
        this.value = value;
    }

    public String getObjectName() { return objectName; }

    public String getValue() { return value; }
}
