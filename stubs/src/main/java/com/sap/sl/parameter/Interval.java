// Stand-in of the platform: a low and a high value
package com.sap.sl.parameter;

public class Interval {
    private AnswerValue lowValue;
    private AnswerValue highValue;

    public AnswerValue getLowValue() { return lowValue; }

    public void setLowValue(AnswerValue value) { lowValue = value; }

    public AnswerValue getHighValue() { return highValue; }

    public void setHighValue(AnswerValue value) { highValue = value; }
}
