// Stand-in of the platform: the completion of a member selection down to a relative depth
package com.sap.sl.queryspec;

public class MemberSelectionCompletion {
    private int relativeDepth;

    public int getRelativeDepth() { return relativeDepth; }

    public void setRelativeDepth(int value) { relativeDepth = value; }
}
