// Stand-in of the platform: an object of another data provider (query on query)
package com.sap.sl.queryspec;

public class DataProviderOperand implements Operand {
    private String referencedDPObject;

    public String getReferencedDPObject() { return referencedDPObject; }

    public void setReferencedDPObject(String value) { referencedDPObject = value; }
}
