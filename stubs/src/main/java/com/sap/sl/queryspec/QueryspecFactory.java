// Stand-in of the platform: the factory of query specification objects
package com.sap.sl.queryspec;

public class QueryspecFactory {
    public static final QueryspecFactory eINSTANCE = new QueryspecFactory();

    public QueryDataNode createQueryDataNode() { return new QueryDataNode(); }

    public QueryOperatorNode createQueryOperatorNode() { return new QueryOperatorNode(); }

    public BooleanQueryProperty createBooleanQueryProperty() { return new BooleanQueryProperty(); }
}
