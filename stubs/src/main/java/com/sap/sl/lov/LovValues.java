// Stand-in of the platform: a chunk of the members of a list of values
package com.sap.sl.lov;

import com.sap.sl.member.Member;
import org.eclipse.emf.common.util.EList;

public interface LovValues {
    EList<Member> getMembers();

    boolean isPartialResult();
}
