// Stand-in of the platform: the report engine's context of a signed-on user.
package com.torvevia.sdk.core.context;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.webi.client.toolkit.LoginInfo;

public class IContext {
    private final IEnterpriseSession session;

    public IContext(IEnterpriseSession session, LoginInfo loginInfo) {
        this.session = session;
    }

    public IEnterpriseSession getEnterpriseSession() { return session; }
}
