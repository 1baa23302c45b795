// Stand-in of the platform: members relative to a member (itself, children, descendants...)
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class MemberSetExpression extends SetExpression {
    private QuerySetType type;
    private String hierarchyIdentifier;
    private String memberKey;
    private String memberCaption;
    private String levelIdentifier;
    private int memberDepth;
    private int distance;
    private final EList<String> memberPaths = new BasicEList<>();

    public QuerySetType getType() { return type; }

    public void setType(QuerySetType value) { type = value; }

    public String getHierarchyIdentifier() { return hierarchyIdentifier; }

    public void setHierarchyIdentifier(String value) { hierarchyIdentifier = value; }

    public String getMemberKey() { return memberKey; }

    public void setMemberKey(String value) { memberKey = value; }

    public String getMemberCaption() { return memberCaption; }

    public void setMemberCaption(String value) { memberCaption = value; }

    public String getLevelIdentifier() { return levelIdentifier; }

    public void setLevelIdentifier(String value) { levelIdentifier = value; }

    public int getMemberDepth() { return memberDepth; }

    public void setMemberDepth(int value) { memberDepth = value; }

    public int getDistance() { return distance; }

    public void setDistance(int value) { distance = value; }

    public EList<String> getMemberPaths() { return memberPaths; }
}
