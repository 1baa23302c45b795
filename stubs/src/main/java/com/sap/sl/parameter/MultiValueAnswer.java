// Stand-in of the platform: an answer of several values
package com.sap.sl.parameter;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class MultiValueAnswer extends Answer {
    private final EList<AnswerValue> answerValues = new BasicEList<>();

    public EList<AnswerValue> getAnswerValues() { return answerValues; }
}
