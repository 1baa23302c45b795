// Stand-in of the platform: an answer of one value
package com.sap.sl.parameter;

public class SingleValueAnswer extends Answer {
    private AnswerValue answerValue;

    public AnswerValue getAnswerValue() { return answerValue; }

    public void setAnswerValue(AnswerValue value) { answerValue = value; }
}
