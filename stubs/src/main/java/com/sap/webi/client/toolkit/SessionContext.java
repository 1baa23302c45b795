// Stand-in of the platform: the report engine's context for one enterprise session.
package com.sap.webi.client.toolkit;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.sdk.core.context.IContext;
import java.io.Serializable;

public class SessionContext implements Serializable {
    private final LoginInfo loginInfo;
    private transient IContext coreContext;

    public SessionContext(String serializedSession) {
        loginInfo = new LoginInfo(serializedSession);
    }

    public LoginInfo getLoginInfo() { return loginInfo; }

    public boolean isLogged() { return coreContext != null; }

    public void logonWithSerializedSession() throws SDKException {
        IEnterpriseSession session = IEnterpriseSession.fromSerializedSession(loginInfo.getSerializedSession());
        if (session == null || !session.isValid()) throw new SDKException("The enterprise session is not valid");
        coreContext = new IContext(session, loginInfo);
    }

    public IContext getCoreContext() { return coreContext; }

    public UserSession getUserSession() { return new UserSession(coreContext); }
}
