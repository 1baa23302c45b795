// Stand-in of the platform: the signed-on user's access to the repository's folders, categories and documents (the data file's lists).
package com.sap.webi.client.toolkit.repository;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceManager {
    private final IEnterpriseSession session;

    public ResourceManager(IEnterpriseSession session) {
        this.session = session;
    }

    public FolderManager getFolderManager() { return new FolderManager(); }

    public CategoryManager getCategoryManager() { return new CategoryManager(session.getUserInfo().getUserName()); }

    public DocumentManager getDocumentManager() { return new DocumentManager(session.getUserInfo().getLocale()); }

    static JSONObject find(String list, int id) {
        for (JSONObject o : PlatformData.list(list)) if (o.getInt("SI_ID") == id) return o;
        return null;
    }

    /** Creates (action 0) an entry named newName under parentId, of its parent's kind and owner, and answers its id; or deletes (action 1) the entry itemId. */
    static synchronized int manage(String list, ItemSpecInfo spec) {
        JSONArray entries = PlatformData.get().getJSONArray(list);
        if (spec.action == 1) {
            for (int i = 0; i < entries.length(); i++) if (entries.getJSONObject(i).getInt("SI_ID") == spec.itemId) { entries.remove(i); return spec.itemId; }
            throw new IllegalArgumentException("No item " + spec.itemId + " in " + list);
        }
        if (spec.action != 0) throw new IllegalArgumentException("Unknown action " + spec.action);
        JSONObject parent = find(list, spec.parentId);
        if (parent == null) throw new IllegalArgumentException("No item " + spec.parentId + " in " + list);
        int id = 0;
        for (String l : new String[] {"folders", "documents", "categories"}) for (JSONObject o : PlatformData.list(l)) id = Math.max(id, o.getInt("SI_ID"));
        entries.put(new JSONObject().put("SI_ID", id + 1).put("SI_CUID", parent.getString("SI_CUID").replaceAll("\\..*", ".") + UUID.randomUUID()).put("SI_NAME", spec.newName)
                .put("SI_KIND", parent.getString("SI_KIND")).put("SI_PARENTID", spec.parentId).put("SI_PARENT_CUID", parent.getString("SI_CUID")).putOpt("owner", parent.opt("owner")));
        return id + 1;
    }
}
