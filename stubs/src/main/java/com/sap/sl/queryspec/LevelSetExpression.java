// Stand-in of the platform: the members of a level
package com.sap.sl.queryspec;

public class LevelSetExpression extends SetExpression {
    private String levelIdentifier;

    public String getLevelIdentifier() { return levelIdentifier; }

    public void setLevelIdentifier(String value) { levelIdentifier = value; }
}
