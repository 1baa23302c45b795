// Stand-in of the platform: which members of a remote hierarchical list of values can be chosen
package com.sap.sl.lov.impl;

public enum MemberSelectionMode {
    ANY, CUSTOM;
}
