// Stand-in of the platform: a prompt defined in the query
package com.sap.sl.queryspec;

import com.sap.sl.parameter.AnswerValue;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class QueryPromptOperand extends AbstractPromptOperand {
    private String question;
    private String lovIdentifier;
    private boolean persistent;
    private boolean withLov;
    private final EList<AnswerValue> defaultValues = new BasicEList<>();

    public String getQuestion() { return question; }

    public void setQuestion(String value) { question = value; }

    public String getLovIdentifier() { return lovIdentifier; }

    public void setLovIdentifier(String value) { lovIdentifier = value; }

    public boolean isPersistent() { return persistent; }

    public void setPersistent(boolean value) { persistent = value; }

    public boolean isWithLov() { return withLov; }

    public void setWithLov(boolean value) { withLov = value; }

    public EList<AnswerValue> getDefaultValues() { return defaultValues; }
}
