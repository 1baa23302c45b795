// Stand-in of the platform: a result object of a query
package com.sap.sl.queryspec;

public class ResultObject {
    private String identifier;
    private String name;
    private MemberSelection memberSelection;

    public String getIdentifier() { return identifier; }

    public void setIdentifier(String value) { identifier = value; }

    public String getName() { return name; }

    public void setName(String value) { name = value; }

    public MemberSelection getMemberSelection() { return memberSelection; }

    public void setMemberSelection(MemberSelection value) { memberSelection = value; }
}
