// Stand-in of the platform: a calculated member
package com.sap.sl.queryspec;

public class CalculatedMemberSetExpression extends SetExpression {
    private String calculatedMemberIdentifier;

    public String getCalculatedMemberIdentifier() { return calculatedMemberIdentifier; }

    public void setCalculatedMemberIdentifier(String value) { calculatedMemberIdentifier = value; }
}
