// Stand-in of the platform: a condition of a query
package com.sap.sl.queryspec;

public interface Condition {
    ConditionType getConditionType();

    String getItemIdentifier();
}
