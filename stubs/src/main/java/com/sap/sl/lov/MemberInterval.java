// Stand-in of the platform: a chunk of a list of values: its first and last members
package com.sap.sl.lov;

import com.sap.sl.member.Member;

public interface MemberInterval {
    int getStartIndex();

    Member getStartValue();

    Member getEndValue();
}
