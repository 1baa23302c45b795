// Stand-in of the platform: a folder of the data file with its sub-folders.
package com.sap.webi.client.toolkit.repository;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class DocumentFolderInfo extends FolderInfo {
    public DocumentFolderInfo(JSONObject folder) {
        super(folder);
    }

    public List<FolderInfo> getChildFolders() {
        List<FolderInfo> children = new ArrayList<>();
        for (JSONObject f : PlatformData.list("folders")) if (f.getInt("SI_PARENTID") == id()) children.add(new FolderInfo(f));
        return children;
    }
}
