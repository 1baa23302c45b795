// Stand-in of the platform: creates scope of analysis objects
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.DrillScopeObject;

public class DrillScopeFactory {
    public static DrillScopeObject createDrillScopeObject(String identifier) {
        DrillScopeObject object = new DrillScopeObject();
        object.setIdentifier(identifier);
        return object;
    }
}
