// Stand-in of the platform: a result object of a custom data source
package com.sap.sl.cdp.customdatasource;

import com.sap.sl.datasource.AggregationFunction;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.ObjectType;

public class CDPResultObject {
    private String id;
    private String name;
    private CDPResultObject linkedDimension;
    private DataType dataType;
    private ObjectType qualification;
    private AggregationFunction aggregateFunction;

    public String getId() { return id; }

    public void setId(String value) { id = value; }

    public String getName() { return name; }

    public void setName(String value) { name = value; }

    public CDPResultObject getLinkedDimension() { return linkedDimension; }

    public void setLinkedDimension(CDPResultObject value) { linkedDimension = value; }

    public DataType getDataType() { return dataType; }

    public void setDataType(DataType value) { dataType = value; }

    /**
     * Qualification and aggregate function can be set but not read back in this stub, whereas the
     * platform's result object has getters for both.
     */
    public void setQualification(ObjectType value) { qualification = value; }

    public void setAggregateFunction(AggregationFunction value) { aggregateFunction = value; }
}
