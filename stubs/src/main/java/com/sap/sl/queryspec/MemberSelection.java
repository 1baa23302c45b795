// Stand-in of the platform: the members selected of a hierarchy in a result object
package com.sap.sl.queryspec;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class MemberSelection {
    private String hierarchyIdentifier;
    private final EList<SetExpression> setExpressions = new BasicEList<>();
    private MemberSelectionCompletion memberSelectionCompletion;

    public String getHierarchyIdentifier() { return hierarchyIdentifier; }

    public void setHierarchyIdentifier(String value) { hierarchyIdentifier = value; }

    public EList<SetExpression> getSetExpressions() { return setExpressions; }

    public MemberSelectionCompletion getMemberSelectionCompletion() { return memberSelectionCompletion; }

    public void setMemberSelectionCompletion(MemberSelectionCompletion value) { memberSelectionCompletion = value; }
}
