// Stand-in of the platform: a set of members in a member selection
package com.sap.sl.queryspec;

public class SetExpression {
    private boolean excluded;

    public boolean isExcluded() { return excluded; }

    public void setExcluded(boolean value) { excluded = value; }
}
