// Stand-in of the platform: the categories of the data file: corporate ones and the user's personal ones.
package com.sap.webi.client.toolkit.repository;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import org.json.JSONObject;

public class CategoryManager {
    private final String user;

    public CategoryManager(String user) {
        this.user = user;
    }

    public CategoryInfo getCategory(int id) {
        JSONObject c = ResourceManager.find("categories", id);
        return c == null ? null : new CategoryInfo(c);
    }

    public CategoryInfo getRootPublicCategory(boolean withChildren) { return root("Category"); }

    public CategoryInfo getRootPersonalCategory(boolean withChildren) { return root("PersonalCategory"); }

    private CategoryInfo root(String kind) {
        for (JSONObject c : PlatformData.list("categories"))
            if (c.getInt("SI_PARENTID") == 0 && c.getString("SI_KIND").equals(kind) && c.optString("owner", user).equals(user)) return new CategoryInfo(c);
        return null;
    }

    public int manageCategory(ItemSpecInfo spec) { return ResourceManager.manage("categories", spec); }
}
