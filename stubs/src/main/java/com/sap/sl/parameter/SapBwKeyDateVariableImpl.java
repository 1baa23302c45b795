// Stand-in of the platform: a key date variable of the data file.
package com.sap.sl.parameter;

import com.sap.sl.dataprovider.DataProvider;
import org.json.JSONObject;

public class SapBwKeyDateVariableImpl extends ParameterImpl implements SapBwKeyDateVariable {
    SapBwKeyDateVariableImpl(JSONObject data, DataProvider dataProvider) { super(data, dataProvider); }

    public SapBwVariableObjectType getSapBwVariableObjectType() { return SapBwVariableObjectType.KEY_DATE; }
}
