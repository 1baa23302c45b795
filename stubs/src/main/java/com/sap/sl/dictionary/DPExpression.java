// Stand-in of the platform: an object of a data provider
package com.sap.sl.dictionary;

import java.util.List;

public interface DPExpression {
    String getID();

    String getDataProviderID();

    String getDataSourceObjectID();

    List<AttributeExpression> getAttributes();
}
