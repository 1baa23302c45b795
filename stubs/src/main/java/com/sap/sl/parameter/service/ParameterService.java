// Stand-in of the platform: answers parameters
package com.sap.sl.parameter.service;

import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterProvider;
import java.util.List;

public interface ParameterService {
    List<Parameter> getNeededParameters(ParameterProvider provider);

    void provideAnswers(ParameterProvider provider, List<Answer> answers);
}
