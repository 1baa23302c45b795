// Stand-in of the platform: the ranking function of a rank condition
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class AnalyticalFunction {
    private AnalyticalFunctionType functionType;
    private String orderByIdentifier;
    private final EList<String> partitionByIdentifiers = new BasicEList<>();

    public AnalyticalFunctionType getFunctionType() { return functionType; }

    public void setFunctionType(AnalyticalFunctionType value) { functionType = value; }

    public String getOrderByIdentifier() { return orderByIdentifier; }

    public void setOrderByIdentifier(String value) { orderByIdentifier = value; }

    public EList<String> getPartitionByIdentifiers() { return partitionByIdentifiers; }
}
