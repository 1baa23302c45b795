// Stand-in of the platform: keeps one session context per serialized enterprise session.
package com.sap.webi.client.toolkit;

import com.torvevia.sdk.core.CoreException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionContextManager {
    private static final SessionContextManager INSTANCE = new SessionContextManager();
    private final Map<String, SessionContext> contexts = new ConcurrentHashMap<>();

    public static SessionContextManager getInstance() { return INSTANCE; }

    public SessionContext matchSessionContext(Deployment deployment, String serializedSession, boolean create) {
        return create ? contexts.computeIfAbsent(serializedSession, SessionContext::new) : contexts.get(serializedSession);
    }

    public void releaseSessionContext(LoginInfo loginInfo) throws CoreException {
        if (contexts.remove(loginInfo.getSerializedSession()) == null) throw new CoreException("No session context to release");
    }
}
