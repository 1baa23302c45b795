// Stand-in of the platform: a folder of the data file.
package com.sap.webi.client.toolkit.repository;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import org.json.JSONObject;

public class FolderInfo {
    protected final JSONObject folder;

    public FolderInfo(JSONObject folder) {
        this.folder = folder;
    }

    public int id() { return folder.getInt("SI_ID"); }

    public String cuid() { return folder.getString("SI_CUID"); }

    public String name() { return folder.getString("SI_NAME"); }

    public String description() { return folder.optString("description"); }

    /** Sub-folders, documents or shared objects in this folder. */
    public boolean hasChildItems() {
        for (String list : new String[] {"folders", "documents", "sharedObjects"})
            for (JSONObject o : PlatformData.list(list)) if (o.getInt("SI_PARENTID") == id()) return true;
        return false;
    }
}
