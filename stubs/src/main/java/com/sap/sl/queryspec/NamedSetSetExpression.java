// Stand-in of the platform: a named set
package com.sap.sl.queryspec;

public class NamedSetSetExpression extends SetExpression {
    private String namedSetIdentifier;

    public String getNamedSetIdentifier() { return namedSetIdentifier; }

    public void setNamedSetIdentifier(String value) { namedSetIdentifier = value; }
}
