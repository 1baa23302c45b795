// Stand-in of the platform: which members of a hierarchical list of values can be chosen
package com.sap.sl.parameter;

public enum MemberSelectionMode {
    ANY, CUSTOM;
}
