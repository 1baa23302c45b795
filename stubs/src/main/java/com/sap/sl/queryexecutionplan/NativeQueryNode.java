// Stand-in of the platform: a script of a query execution plan
package com.sap.sl.queryexecutionplan;

public interface NativeQueryNode extends QueryExecutionPlanNode {
    String getNativeQueryString();

    void setNativeQueryString(String value);

    boolean isCustom();
}
