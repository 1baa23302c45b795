// Stand-in of the platform: a prompt of the data file, a variable of the data source when "variable" is set.
package com.sap.sl.parameter;

import com.sap.sl.dataprovider.DataProvider;
import org.json.JSONObject;

public class PromptParameterImpl extends ParameterImpl implements PromptParameter {
    PromptParameterImpl(JSONObject data, DataProvider dataProvider) { super(data, dataProvider); }

    public boolean isVariable() { return data.optBoolean("variable"); }
}
