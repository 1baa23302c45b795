// Stand-in of the platform: the signed-on user's information and profile.
package com.crystaldecisions.sdk.occa.security;

import com.crystaldecisions.sdk.exception.SDKException;
import java.util.Locale;
import org.json.JSONObject;

public class IUserInfo {
    private final JSONObject user;

    public IUserInfo(JSONObject user) {
        this.user = user;
    }

    public JSONObject getUser() { return user; }

    public int getUserID() { return user.getInt("id"); }

    public String getUserName() { return user.getString("name"); }

    public String getUserCUID() { return user.getString("cuid"); }

    public Locale getLocale() { return Locale.forLanguageTag(user.getString("locale").replace('_', '-')); }

    public boolean isUserDefaultLocale() { return user.getBoolean("defaultLocale"); }

    public String getProfileString(String name) { return user.getJSONObject("profile").optString(name, null); }

    public void setProfileString(String name, String value) throws SDKException {
        synchronized (user) {
            user.getJSONObject("profile").put(name, value);
        }
    }
}
