// Stand-in of the platform: the operand of a business set condition
package com.sap.sl.queryspec;

import java.util.Date;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class SetOperand implements Operand {
    private SetOperator setOperator;
    private ComparisonOperator comparisonOperator;
    private Date constantFirstDate;
    private Date constantSecondDate;
    private PeriodQueryPromptOperand firstPromptPeriod;
    private PeriodQueryPromptOperand secondPromptPeriod;
    private final EList<Date> periodFirstDates = new BasicEList<>();
    private final EList<Date> periodSecondDates = new BasicEList<>();

    public SetOperator getSetOperator() { return setOperator; }

    public void setSetOperator(SetOperator value) { setOperator = value; }

    public ComparisonOperator getComparisonOperator() { return comparisonOperator; }

    public void setComparisonOperator(ComparisonOperator value) { comparisonOperator = value; }

    public Date getConstantFirstDate() { return constantFirstDate; }

    public void setConstantFirstDate(Date value) { constantFirstDate = value; }

    public Date getConstantSecondDate() { return constantSecondDate; }

    public void setConstantSecondDate(Date value) { constantSecondDate = value; }

    public PeriodQueryPromptOperand getFirstPromptPeriod() { return firstPromptPeriod; }

    public void setFirstPromptPeriod(PeriodQueryPromptOperand value) { firstPromptPeriod = value; }

    public PeriodQueryPromptOperand getSecondPromptPeriod() { return secondPromptPeriod; }

    public void setSecondPromptPeriod(PeriodQueryPromptOperand value) { secondPromptPeriod = value; }

    public EList<Date> getPeriodFirstDates() { return periodFirstDates; }

    public EList<Date> getPeriodSecondDates() { return periodSecondDates; }
}
