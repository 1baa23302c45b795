// Stand-in of the platform: sorts parameters into contexts and others
package com.sap.webi.client.toolkit.prompts;

import com.sap.sl.parameter.ContextParameter;
import com.sap.sl.parameter.Parameter;
import java.util.ArrayList;
import java.util.List;

public class Parameters {
    public static List<Parameter> getContextParameters(List<Parameter> parameters) {
        List<Parameter> result = new ArrayList<>();
        for (Parameter p : parameters) if (p instanceof ContextParameter) result.add(p);
        return result;
    }

    public static List<Parameter> getNonContextParameters(List<Parameter> parameters) {
        List<Parameter> result = new ArrayList<>(parameters);
        result.removeAll(getContextParameters(parameters));
        return result;
    }
}
