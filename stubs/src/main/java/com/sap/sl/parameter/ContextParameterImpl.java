// Stand-in of the platform: a context of the data file to choose.
package com.sap.sl.parameter;

import com.sap.sl.dataprovider.DataProvider;
import org.json.JSONObject;

public class ContextParameterImpl extends ParameterImpl implements ContextParameter {
    ContextParameterImpl(JSONObject data, DataProvider dataProvider) { super(data, dataProvider); }
}
