// Stand-in of the platform: a prompt on a period of a calendar set
package com.sap.sl.queryspec;

public class PeriodQueryPromptOperand extends QueryPromptOperand {
    private String businessSetIdentifier;
    private PeriodType periodType;

    public void setBusinessSetIdentifier(String value) { businessSetIdentifier = value; }

    public void setPeriodType(PeriodType value) { periodType = value; }
}
