// Stand-in of the platform: a query property holding a number, activated or not
package com.sap.sl.queryspec;

public class IntQueryProperty {
    private boolean activated;
    private int value;

    public boolean isActivated() { return activated; }

    public void setActivated(boolean value) { activated = value; }

    public int getValue() { return value; }

    public void setValue(Integer value) { this.value = value; }
}
