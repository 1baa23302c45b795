// Stand-in of the platform: a condition on a business set
package com.sap.sl.queryspec;

public class SetComparisonCondition extends ComparisonCondition {
    private String businessSetAliasIdentifier;

    public String getBusinessSetAliasIdentifier() { return businessSetAliasIdentifier; }

    public void setBusinessSetAliasIdentifier(String value) { businessSetAliasIdentifier = value; }
}
