// Stand-in of the platform: members asked by a prompt
package com.sap.sl.queryspec;

import com.sap.sl.parameter.AnswerValue;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class PromptSetExpression extends SetExpression {
    private String question;
    private boolean persistent;
    private final EList<AnswerValue> defaultValues = new BasicEList<>();

    public String getQuestion() { return question; }

    public void setQuestion(String value) { question = value; }

    public boolean isPersistent() { return persistent; }

    public void setPersistent(boolean value) { persistent = value; }

    public EList<AnswerValue> getDefaultValues() { return defaultValues; }
}
