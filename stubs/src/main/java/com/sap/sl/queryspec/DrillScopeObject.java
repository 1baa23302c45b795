// Stand-in of the platform: an object of a query's scope of analysis
package com.sap.sl.queryspec;

public class DrillScopeObject {
    private String identifier;
    private String name;

    public String getIdentifier() { return identifier; }

    public void setIdentifier(String value) { identifier = value; }

    public String getName() { return name; }

    public void setName(String value) { name = value; }
}
