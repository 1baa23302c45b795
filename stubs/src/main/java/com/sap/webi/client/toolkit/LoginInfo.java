// Stand-in of the platform: the login information of a session context.
package com.sap.webi.client.toolkit;

import java.util.EnumMap;
import java.util.Map;

public class LoginInfo {
    private final Map<LoginKey, Object> values = new EnumMap<>(LoginKey.class);
    private final String serializedSession;

    public LoginInfo(String serializedSession) {
        this.serializedSession = serializedSession;
    }

    public String getSerializedSession() { return serializedSession; }

    public void set(LoginKey key, Object value) { values.put(key, value); }
}
