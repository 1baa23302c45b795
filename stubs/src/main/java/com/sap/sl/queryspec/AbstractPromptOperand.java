// Stand-in of the platform: the common state of prompt operands
package com.sap.sl.queryspec;

public class AbstractPromptOperand implements PromptOperand {
    private boolean optional;
    private boolean free;
    private Integer userPosition;

    public boolean isOptional() { return optional; }

    public void setOptional(boolean value) { optional = value; }

    public boolean isFree() { return free; }

    public void setFree(boolean value) { free = value; }

    /**
     * An unset position reads as 0.
     */
    public int getUserPosition() { return userPosition != null ? userPosition : 0; }

    public void setUserPosition(int value) { userPosition = value; }

    public boolean isSetUserPosition() { return userPosition != null; }
}
