// Stand-in of the platform: constant values of a condition
package com.sap.sl.queryspec;

import com.sap.sl.parameter.AnswerValue;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ConstantOperand implements Operand {
    private final EList<AnswerValue> members = new BasicEList<>();

    public EList<AnswerValue> getMembers() { return members; }
}
