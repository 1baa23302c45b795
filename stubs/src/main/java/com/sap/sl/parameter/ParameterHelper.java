// Stand-in of the platform: creates answer values
package com.sap.sl.parameter;

import com.sap.sl.common.Field;
import com.sap.sl.member.Member;
import java.util.List;

public class ParameterHelper {
    public static FlatValue createFlatValue(Field caption) { return createFlatValue(caption, null); }

    public static FlatValue createFlatValue(Field caption, Field key) {
        FlatValue value = new FlatValue();
        value.setCaptionField(caption);
        value.setKeyField(key);
        return value;
    }

    public static FlatValue createFlatValue(String caption, String key) { return createFlatValue(field(caption), field(key)); }

    public static FlatValue createFlatValue(Member member) { return createFlatValue(member.getCaptionField(), member.getKeyField()); }

    /** The value of the member, its path being the member itself. */
    public static HierarchicalValue createHierarchicalValue(Member member) { return createHierarchicalValue(List.of(member)); }

    /** The value of the last member of the path, from the root down. */
    public static HierarchicalValue createHierarchicalValue(List<Member> path) {
        HierarchicalValue value = new HierarchicalValue();
        Member last = path.get(path.size() - 1);
        value.setCaptionField(last.getCaptionField());
        value.setKeyField(last.getKeyField());
        for (Member m : path) value.getValuePath().add(createFlatValue(m));
        return value;
    }

    static Field field(String text) {
        if (text == null) return null;
        Field f = new Field();
        f.setString(text);
        return f;
    }
}
