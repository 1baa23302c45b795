// Stand-in of the platform: a condition comparing an object to operands
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;

public class ComparisonCondition implements Condition {
    private ConditionType conditionType = ConditionType.COMPARISON;
    private String itemIdentifier;
    private String itemName;
    private boolean not;
    private ComparisonOperator comparisonOperator;
    private CorrelationType correlationType = CorrelationType.NONE;
    /** Each operand once, as in the platform's containment lists. */
    private final EList<Operand> operands = new UniqueEList<>();
    private final EList<String> secondaryItemsIdentifiers = new BasicEList<>();

    public ConditionType getConditionType() { return conditionType; }

    public void setConditionType(ConditionType value) { conditionType = value; }

    public String getItemIdentifier() { return itemIdentifier; }

    public void setItemIdentifier(String value) { itemIdentifier = value; }

    public String getItemName() { return itemName; }

    public void setItemName(String value) { itemName = value; }

    public void setNot(boolean value) { not = value; }

    public ComparisonOperator getComparisonOperator() { return comparisonOperator; }

    public void setComparisonOperator(ComparisonOperator value) { comparisonOperator = value; }

    public CorrelationType getCorrelationType() { return correlationType; }

    public void setCorrelationType(CorrelationType value) { correlationType = value; }

    public EList<Operand> getOperands() { return operands; }

    public EList<String> getSecondaryItemsIdentifiers() { return secondaryItemsIdentifiers; }
}
