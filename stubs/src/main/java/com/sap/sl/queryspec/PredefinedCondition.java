// Stand-in of the platform: a predefined filter used in a query
package com.sap.sl.queryspec;

public class PredefinedCondition implements Condition {
    private String itemIdentifier;
    private String itemName;

    public ConditionType getConditionType() { return ConditionType.PREDEFINED; }

    public String getItemIdentifier() { return itemIdentifier; }

    public void setItemIdentifier(String value) { itemIdentifier = value; }

    public String getItemName() { return itemName; }

    public void setItemName(String value) { itemName = value; }
}
