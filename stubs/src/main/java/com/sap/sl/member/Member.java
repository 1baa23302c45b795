// Stand-in of the platform: a member of a list of values or a hierarchy
package com.sap.sl.member;

import com.sap.sl.common.Field;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Member {
    private Field captionField;
    private Field keyField;
    private String levelIdentifier;
    private int levelIndex;
    private int childrenCount;
    private boolean overfetch;
    private boolean virtualNode;
    private final EList<MemberProperty> properties = new BasicEList<>();

    public Field getCaptionField() { return captionField; }

    public void setCaptionField(Field value) { captionField = value; }

    public Field getKeyField() { return keyField; }

    public void setKeyField(Field value) { keyField = value; }

    public String getLevelIdentifier() { return levelIdentifier; }

    public void setLevelIdentifier(String value) { levelIdentifier = value; }

    public int getLevelIndex() { return levelIndex; }

    public int getChildrenCount() { return childrenCount; }

    public boolean isWithChildren() { return childrenCount > 0; }

    /** Whether the list of values sent this member beyond the asked chunk. */
    public boolean isOverfetch() { return overfetch; }

    /** Whether this member only stands for a node of the hierarchy (no value of its own). */
    public boolean isVirtualNode() { return virtualNode; }

    public EList<MemberProperty> getProperties() { return properties; }
}
