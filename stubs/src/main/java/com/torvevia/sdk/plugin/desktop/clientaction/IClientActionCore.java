// Stand-in of the platform: a client action (a menu entry of a viewer that runs a platform page), read from the data file.
package com.torvevia.sdk.plugin.desktop.clientaction;

import org.json.JSONObject;

public class IClientActionCore {
    private final JSONObject action;

    public IClientActionCore(JSONObject action) {
        this.action = action;
    }

    public int getID() { return action.getInt("SI_ID"); }

    public String getTitle() { return action.getString("SI_NAME"); }

    public String getType() { return action.getString("type"); }

    public String getUrl() { return action.getString("url"); }

    public String getIconUrl() { return action.optString("iconUrl"); }

    public String getContextPath() { return action.optString("contextPath"); }
}
