// Stand-in of the platform: the rights of a user on an object; a right is granted unless the user's "denied" list names it as "id&type".
package com.crystaldecisions.sdk.occa.infostore;

import org.json.JSONObject;

public class ISecurityInfo {
    private final JSONObject user;
    private final int customRightsType;

    public ISecurityInfo(JSONObject user, int customRightsType) {
        this.user = user;
        this.customRightsType = customRightsType;
    }

    private boolean[] check(int[] rightIds, int type) {
        boolean[] granted = new boolean[rightIds.length];
        for (int i = 0; i < rightIds.length; i++) granted[i] = !user.getJSONArray("denied").toList().contains(rightIds[i] + "&" + type);
        return granted;
    }

    public boolean[] checkRights(int[] rightIds) { return check(rightIds, 2); }

    /**
     * Kinds and owner are ignored here, unlike the platform.
     */
    public boolean[] checkCustomRights(int[] rightIds, String[] kinds, boolean owner) { return check(rightIds, customRightsType); }
}
