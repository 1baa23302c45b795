// Stand-in of the platform: a signed-on enterprise session; sessions are kept by their serialized form until logoff.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * In this stub this is a class with a static logon, unlike the platform, where IEnterpriseSession
 * is an interface and sessions come from the session manager's logon.
 */
public class IEnterpriseSession {
    private static final Map<String, IEnterpriseSession> SESSIONS = new ConcurrentHashMap<>();
    private final IUserInfo userInfo;
    private final String serialized = UUID.randomUUID().toString();

    private IEnterpriseSession(JSONObject user) {
        userInfo = new IUserInfo(user);
    }

    /** Signs a user of the data file on; a wrong name or password is refused. */
    public static IEnterpriseSession logon(String name, String password) throws SDKException {
        JSONObject user = PlatformData.user(name);
        if (user == null || !user.getString("password").equals(password)) throw new SDKException("Logon failed for " + name);
        IEnterpriseSession session = new IEnterpriseSession(user);
        SESSIONS.put(session.serialized, session);
        return session;
    }

    public static IEnterpriseSession fromSerializedSession(String serialized) {
        return serialized == null ? null : SESSIONS.get(serialized);
    }

    public IUserInfo getUserInfo() { return userInfo; }

    public Object getService(String name) throws SDKException {
        if (!"InfoStore".equals(name)) throw new SDKException("Unknown service " + name);
        return new IInfoStore(this);
    }

    public String getSerializedSession() { return serialized; }

    public ILogonTokenMgr getLogonTokenMgr() { return new ILogonTokenMgr(userInfo.getUserName() + "@" + serialized); }

    public boolean isValid() { return SESSIONS.containsKey(serialized); }

    public void logoff() { SESSIONS.remove(serialized); }
}
