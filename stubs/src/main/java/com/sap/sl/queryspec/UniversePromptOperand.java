// Stand-in of the platform: a prompt defined in the universe
package com.sap.sl.queryspec;

public class UniversePromptOperand extends AbstractPromptOperand {
    private String promptIdentifier;

    public String getPromptIdentifier() { return promptIdentifier; }

    public void setPromptIdentifier(String value) { promptIdentifier = value; }
}
