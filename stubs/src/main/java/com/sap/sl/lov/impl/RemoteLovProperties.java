// Stand-in of the platform: the properties of a list of values of a remote source
package com.sap.sl.lov.impl;

import com.sap.sl.lov.LovProperties;

public interface RemoteLovProperties extends LovProperties {
    MemberSelectionMode getMemberSelectionMode();
}
