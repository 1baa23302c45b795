// Stand-in of the platform: a parameter (prompt, context, variable) to answer
package com.sap.sl.parameter;

import org.eclipse.emf.common.util.EList;

public interface Parameter {
    String getIdentifier();

    String getName();

    String getPromptText();

    boolean isOptional();

    String getDpId();

    EList<String> getDpLink();

    EList<Parameter> getDependencies();

    AnswerInformation getAnswerInformation();
}
