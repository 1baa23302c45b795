// Stand-in of the platform: the expressions of a document's data providers
package com.sap.sl.dictionary;

import java.util.List;
import java.util.Map;

public interface Dictionary {
    Map<String, List<DPExpression>> getExpressions();

    DPExpression getDPExpressionByID(String id);
}
