// Stand-in of the platform: the filter operators a data source supports
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;

public interface FilterCapability {
    EList<ComparisonOperator> getSupportedComparisonOperators();

    EList<ComparisonOperator> getSupportedLevelBasedHierarchyComparisonOperators();

    EList<ComparisonOperator> getSupportedValueBasedHierarchyComparisonOperators();

    boolean isFreeValuesForMultiValuesPromptSupported();
}
