// Stand-in of the platform: a query property holding a flag, activated or not
package com.sap.sl.queryspec;

public class BooleanQueryProperty {
    private boolean activated;
    private boolean value;

    public boolean isActivated() { return activated; }

    public void setActivated(boolean value) { activated = value; }

    public boolean isValue() { return value; }

    public void setValue(boolean value) { this.value = value; }
}
