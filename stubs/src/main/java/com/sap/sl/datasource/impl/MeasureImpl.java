// Stand-in of the platform: a measure of a universe of the data file
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.AggregationFunction;
import com.sap.sl.datasource.Measure;
import org.json.JSONObject;

public class MeasureImpl extends BusinessObjectImpl implements Measure {
    public MeasureImpl(JSONObject data) { super(data); }

    public AggregationFunction getDefaultAggregation() { return AggregationFunction.valueOf(data.optString("aggregation", "NONE")); }
}
