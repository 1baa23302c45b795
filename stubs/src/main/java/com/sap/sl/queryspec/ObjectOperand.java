// Stand-in of the platform: an object compared to in a condition
package com.sap.sl.queryspec;

public class ObjectOperand implements Operand {
    private String objectIdentifier;
    private String name;

    public String getObjectIdentifier() { return objectIdentifier; }

    public void setObjectIdentifier(String value) { objectIdentifier = value; }

    public String getName() { return name; }

    public void setName(String value) { name = value; }
}
