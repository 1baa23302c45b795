// Stand-in of the platform: a level of a hierarchy of a universe of the data file
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.Level;
import org.json.JSONObject;

public class LevelImpl extends BusinessObjectImpl implements Level {
    public LevelImpl(JSONObject data) { super(data); }
}
