// Stand-in of the platform: creates result objects
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.ResultObject;

public class ResultObjectFactory {
    public static ResultObject createResultObject(String identifier) {
        ResultObject object = new ResultObject();
        object.setIdentifier(identifier);
        return object;
    }
}
