// Stand-in of the platform: a user object of the repository, with its profile strings.
package com.crystaldecisions.sdk.plugin.desktop.user;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import org.json.JSONObject;

public class IUser extends IInfoObject {
    public IUser(JSONObject properties, IEnterpriseSession session) {
        super(properties, session);
    }

    public String getProfileString(String name) throws SDKException.PropertyNotFound {
        JSONObject profile = PlatformData.user(getTitle()).getJSONObject("profile");
        if (!profile.has(name)) throw new SDKException.PropertyNotFound(name);
        return profile.getString(name);
    }
}
