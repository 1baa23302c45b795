// Stand-in of the platform: creates the set expressions of member selections
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.queryspec.CalculatedMemberSetExpression;
import com.sap.sl.queryspec.LevelSetExpression;
import com.sap.sl.queryspec.MemberSetExpression;
import com.sap.sl.queryspec.NamedSetSetExpression;
import com.sap.sl.queryspec.PromptSetExpression;
import com.sap.sl.queryspec.QuerySetType;
import com.sap.sl.queryspec.SetExpression;
import java.util.List;

public class SetExpressionFactory {
    private static MemberSetExpression member(QuerySetType type, String hierarchy, String key, String caption, int depth, int distance) {
        MemberSetExpression e = new MemberSetExpression();
        e.setType(type);
        e.setHierarchyIdentifier(hierarchy);
        e.setMemberKey(key);
        e.setMemberCaption(caption);
        e.setMemberDepth(depth);
        e.setDistance(distance);
        return e;
    }

    public static SetExpression createMember(String hierarchy, String key, String caption) { return member(QuerySetType.MEMBER, hierarchy, key, caption, 0, 0); }

    public static SetExpression createChildren(String hierarchy, String key, String caption, int depth) { return member(QuerySetType.CHILDREN, hierarchy, key, caption, depth, 0); }

    public static SetExpression createAllDescendants(String hierarchy, String key, String caption, int depth) { return member(QuerySetType.DESCENDANTS, hierarchy, key, caption, depth, 0); }

    public static SetExpression createParent(String hierarchy, String key, String caption, int depth) { return member(QuerySetType.PARENT, hierarchy, key, caption, depth, 0); }

    public static SetExpression createAscendants(String hierarchy, String key, String caption, int distance, int depth) { return member(QuerySetType.ANCESTORS, hierarchy, key, caption, depth, distance); }

    public static SetExpression createSiblings(String hierarchy, String key, String caption, int depth) { return member(QuerySetType.SIBLINGS, hierarchy, key, caption, depth, 0); }

    public static SetExpression createDescendantsByLevel(String hierarchy, String key, String caption, int distance, int depth) { return member(QuerySetType.DESCENDANTS_BY_LEVEL, hierarchy, key, caption, depth, distance); }

    public static SetExpression createDescendantsByDistance(String hierarchy, String key, String caption, int distance, int depth) { return member(QuerySetType.DESCENDANTS_BY_DISTANCE, hierarchy, key, caption, depth, distance); }

    public static SetExpression createHierarchyMembers() { return member(QuerySetType.ALL_MEMBERS, null, null, null, 0, 0); }

    public static SetExpression createHierarchyMembersByLevel(int distance) { return member(QuerySetType.HIERARCHY_MEMBERS_LEVEL, null, null, null, 0, distance); }

    public static SetExpression createHierarchyMembersByDistance(int distance) { return member(QuerySetType.HIERARCHY_MEMBERS_DISTANCE, null, null, null, 0, distance); }

    public static LevelSetExpression createLevelMembers(String level) {
        LevelSetExpression e = new LevelSetExpression();
        e.setLevelIdentifier(level);
        return e;
    }

    public static SetExpression createNamedSet(String namedSet) {
        NamedSetSetExpression e = new NamedSetSetExpression();
        e.setNamedSetIdentifier(namedSet);
        return e;
    }

    public static SetExpression createCalculatedMember(String calculatedMember) {
        CalculatedMemberSetExpression e = new CalculatedMemberSetExpression();
        e.setCalculatedMemberIdentifier(calculatedMember);
        return e;
    }

    public static SetExpression createPrompt(String question, boolean persistent, List<? extends AnswerValue> defaultValues) {
        PromptSetExpression e = new PromptSetExpression();
        e.setQuestion(question);
        e.setPersistent(persistent);
        e.getDefaultValues().addAll(defaultValues);
        return e;
    }
}
