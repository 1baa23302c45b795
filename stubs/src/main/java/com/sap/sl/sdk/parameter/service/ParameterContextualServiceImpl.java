// Stand-in of the platform: the parameters to answer of a workspace, a data provider or a list of values; answers are kept in the parameters.
package com.sap.sl.sdk.parameter.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovProvider;
import com.sap.sl.lov.impl.DataLovProvider;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.ErrorAnswer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterImpl;
import com.sap.sl.parameter.ParameterProvider;
import com.sap.sl.workspace.DocumentWorkspace;
import java.util.List;

public class ParameterContextualServiceImpl implements ParameterContextualService {
    /** A workspace's parameters, a data provider's, or the nested prompts of a list of values. */
    public List<Parameter> getNeededParameters(ParameterProvider provider) {
        if (provider instanceof DocumentWorkspace) return ((DocumentWorkspace) provider).getParameters();
        if (provider instanceof DataProvider) return ParameterImpl.OF_DATA_PROVIDER.getOrDefault(provider, List.of());
        return ((DataLovProvider) provider).getParameter().getDependencies();
    }

    /**
     * Each answer becomes its parameter's previous answer, an error answer when it leaves the list of values the parameter is
     * constrained to. A list of values needs an answer to each of its mandatory nested prompts.
     */
    public void provideAnswers(ParameterProvider provider, List<Answer> answers) {
        if (provider instanceof LovProvider)
            for (Parameter p : getNeededParameters(provider))
                if (!p.isOptional() && answers.stream().noneMatch(a -> a.getParameter() == p)) throw new IllegalArgumentException("The nested prompt " + p.getPromptText() + " has no answer");
        for (Answer answer : answers) {
            ParameterImpl p = (ParameterImpl) answer.getParameter();
            ErrorAnswer error = new ErrorAnswer();
            error.setParameter(p);
            p.setPreviousAnswer(p.accepts(answer) ? answer : error);
        }
    }
}
