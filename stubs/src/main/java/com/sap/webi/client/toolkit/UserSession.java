// Stand-in of the platform: the client toolkit's session of the signed-on user, giving access to the repository.
package com.sap.webi.client.toolkit;

import com.sap.webi.client.toolkit.repository.ResourceManager;
import com.torvevia.sdk.core.context.IContext;

public class UserSession {
    private final IContext context;

    public UserSession(IContext context) {
        this.context = context;
    }

    public ResourceManager getResourceManager() { return new ResourceManager(context.getEnterpriseSession()); }
}
