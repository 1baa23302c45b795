// Stand-in of the platform: creates condition operands
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.DataProviderOperand;
import com.sap.sl.queryspec.HierarchicalConstantOperand;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.PeriodQueryPromptOperand;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SetOperand;
import com.sap.sl.queryspec.UniversePromptOperand;

public class OperandFactory {
    public static ConstantOperand createConstantOperand() { return new ConstantOperand(); }

    public static HierarchicalConstantOperand createHierarchicalConstantOperand() { return new HierarchicalConstantOperand(); }

    public static ObjectOperand createObjectOperand() { return new ObjectOperand(); }

    public static DataProviderOperand createDataProviderOperand() { return new DataProviderOperand(); }

    public static QueryPromptOperand createQueryPromptOperand() { return new QueryPromptOperand(); }

    public static PeriodQueryPromptOperand createPeriodQueryPromptOperand() { return new PeriodQueryPromptOperand(); }

    public static UniversePromptOperand createUniversePromptOperand() { return new UniversePromptOperand(); }

    /** A set operand, added to the condition's operands. */
    public static SetOperand createSetOperand(SetComparisonCondition condition) {
        SetOperand operand = new SetOperand();
        condition.getOperands().add(operand);
        return operand;
    }
}
