// Stand-in of the platform: one repository object (folder, document, application, user) of the data file.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import org.json.JSONObject;

public class IInfoObject {
    protected final JSONObject properties;
    protected final IEnterpriseSession session;

    public IInfoObject(JSONObject properties, IEnterpriseSession session) {
        this.properties = properties;
        this.session = session;
    }

    public int getID() { return properties.getInt("SI_ID"); }

    public String getCUID() { return properties.optString("SI_CUID"); }

    public String getParentCUID() { return properties.optString("SI_PARENT_CUID"); }

    public String getKind() { return properties.optString("SI_KIND"); }

    public String getTitle() { return properties.optString("SI_NAME"); }

    /** Rights of the signed-on user: document rights are of type 0, application rights of type 1, general rights of type 2. */
    public ISecurityInfo getSecurityInfo() {
        return new ISecurityInfo(session.getUserInfo().getUser(), "Webi".equals(getKind()) ? 0 : 1);
    }
}
