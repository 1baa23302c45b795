// Stand-in of the platform: an attribute of a data provider object
package com.sap.sl.dictionary;

public interface AttributeExpression {
    String getID();

    String getDataSourceObjectID();
}
