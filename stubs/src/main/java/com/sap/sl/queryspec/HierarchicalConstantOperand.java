// Stand-in of the platform: hierarchical constant values of a condition
package com.sap.sl.queryspec;

import com.sap.sl.parameter.HierarchicalValue;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class HierarchicalConstantOperand implements Operand {
    private final EList<HierarchicalValue> answerValues = new BasicEList<>();

    public EList<HierarchicalValue> getAnswerValues() { return answerValues; }
}
