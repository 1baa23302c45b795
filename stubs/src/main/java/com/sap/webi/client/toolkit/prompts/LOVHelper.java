// Stand-in of the platform: helpers on lists of values
package com.sap.webi.client.toolkit.prompts;

import com.sap.sl.datasource.DataType;
import com.sap.sl.member.Member;

public class LOVHelper {
    public static com.sap.sl.datasource.DataType adaptaType(com.sap.sl.parameter.DataType type) {
        return type != null ? com.sap.sl.datasource.DataType.valueOf(type.name()) : null;
    }

    public static boolean isOverfetchMember(Member member) { return member.isOverfetch(); }

    public static boolean isVirtualnodeMember(Member member) { return member.isVirtualNode(); }
}
