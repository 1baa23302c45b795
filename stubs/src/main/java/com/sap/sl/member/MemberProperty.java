// Stand-in of the platform: a property (extra column) of a member
package com.sap.sl.member;

import com.sap.sl.common.Field;

public class MemberProperty {
    private Field field;

    public Field getField() { return field; }
}
