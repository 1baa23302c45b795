// Stand-in of the platform: the logon tokens of an enterprise session.
package com.crystaldecisions.sdk.framework;

public class ILogonTokenMgr {
    private final String defaultToken;

    public ILogonTokenMgr(String defaultToken) {
        this.defaultToken = defaultToken;
    }

    public String getDefaultToken() { return defaultToken; }
}
