// Stand-in of the platform: the report engine's context of a signed-on user.
package com.torvevia.sdk.core.context;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.webi.client.toolkit.LoginInfo;

public class IContext {
    private final IEnterpriseSession session;
    private final LoginInfo loginInfo;

    public IContext(IEnterpriseSession session, LoginInfo loginInfo) {
        this.session = session;
        this.loginInfo = loginInfo;
    }

    public IEnterpriseSession getEnterpriseSession() { return session; }

    public LoginInfo getLoginInfo() { return loginInfo; }
}
