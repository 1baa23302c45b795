// Stand-in of the platform: a sub-query operand
package com.sap.sl.queryspec;

public class SubQueryOperand implements Operand {
    private BOSubQuery subQuery;

    public BOSubQuery getSubQuery() { return subQuery; }

    public void setSubQuery(BOSubQuery value) { subQuery = value; }
}
