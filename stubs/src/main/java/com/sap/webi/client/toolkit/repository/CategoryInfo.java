// Stand-in of the platform: a category of the data file.
package com.sap.webi.client.toolkit.repository;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CategoryInfo {
    private final JSONObject category;

    public CategoryInfo(JSONObject category) {
        this.category = category;
    }

    public int id() { return category.getInt("SI_ID"); }

    public String cuid() { return category.getString("SI_CUID"); }

    public String name() { return category.getString("SI_NAME"); }

    public String description() { return category.optString("description"); }

    public List<CategoryInfo> getChildCategories() {
        List<CategoryInfo> children = new ArrayList<>();
        for (JSONObject c : PlatformData.list("categories")) if (c.getInt("SI_PARENTID") == id()) children.add(new CategoryInfo(c));
        return children;
    }

    /** Sub-categories or shared objects in this category. */
    public boolean hasChildItems() {
        if (!getChildCategories().isEmpty()) return true;
        for (JSONObject o : PlatformData.list("sharedObjects"))
            for (String key : new String[] {"categories", "personalCategories"}) if (o.has(key) && o.getJSONArray(key).toList().contains(id())) return true;
        return false;
    }
}
