// Stand-in of the platform: an interval with an operator, part of a complex answer
package com.sap.sl.parameter;

public class Range extends Interval {
    private RangeOperator rangeOperator;

    public RangeOperator getRangeOperator() { return rangeOperator; }

    public void setRangeOperator(RangeOperator value) { rangeOperator = value; }
}
