// Stand-in of the platform: creates members
package com.sap.sl.member;

public class MemberFactory {
    public static final MemberFactory eINSTANCE = new MemberFactory();

    public Member createMember() { return new Member(); }
}
