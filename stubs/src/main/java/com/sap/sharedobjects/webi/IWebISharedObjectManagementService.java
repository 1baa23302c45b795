// Stand-in of the platform: the repository's shared objects (the data file's "sharedObjects"), found, published, changed and linked into documents in memory.
package com.sap.sharedobjects.webi;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.sap.sharedobjects.component.webi.IWebISharedObjectInfo;
import com.sap.sharedobjects.component.webi.impl.WebISharedObjectInfo;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.reportspec.sharedobject.IWebILinkedSOInfo;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class IWebISharedObjectManagementService {
    public enum FindOrigin { FOLDER, CATEGORY }

    public enum FindCriteria { NAME, KEYWORD }

    /** LIKE takes % and _ as wildcards; both ignore case. */
    public enum FindComparison { EQUAL, LIKE }

    private static JSONArray objects() { return PlatformData.get().getJSONArray("sharedObjects"); }

    private static int indexOf(String cuid) {
        for (int i = 0; i < objects().length(); i++) if (objects().getJSONObject(i).getString("SI_CUID").equals(cuid)) return i;
        throw new IllegalArgumentException("No shared object " + cuid);
    }

    private static JSONObject entry(String cuid) { return objects().getJSONObject(indexOf(cuid)); }

    /**
     * The context is ignored here, so every shared object in the data file can be found, whereas
     * the platform searches with the rights of the context's session.
     */
    public synchronized List<IWebISharedObjectInfo> find(IContext context, FindOrigin origin, Integer[] containerIds, FindCriteria criteria, String pattern, FindComparison comparison, boolean recursive) {
        Set<Integer> containers = new HashSet<>(Arrays.asList(containerIds));
        List<JSONObject> tree = PlatformData.list(origin == FindOrigin.FOLDER ? "folders" : "categories");
        for (int size = -1; recursive && size != containers.size(); ) {
            size = containers.size();
            for (JSONObject c : tree) if (containers.contains(c.getInt("SI_PARENTID"))) containers.add(c.getInt("SI_ID"));
        }
        String regex = "(?is)" + Pattern.quote(pattern);
        if (comparison == FindComparison.LIKE) regex = regex.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        List<IWebISharedObjectInfo> found = new ArrayList<>();
        for (int i = 0; i < objects().length(); i++) {
            JSONObject o = objects().getJSONObject(i);
            List<Object> in = new ArrayList<>();
            if (origin == FindOrigin.FOLDER) in.add(o.getInt("SI_PARENTID"));
            else for (String key : new String[] {"categories", "personalCategories"}) if (o.has(key)) in.addAll(o.getJSONArray(key).toList());
            in.retainAll(containers);
            if (!in.isEmpty() && o.optString(criteria == FindCriteria.NAME ? "SI_NAME" : "keywords").matches(regex)) found.add(new WebISharedObjectInfo(o));
        }
        return found;
    }

    public List<IWebISharedObjectInfo> find(IContext context, FindOrigin origin, Integer[] containerIds, FindCriteria criteria, String pattern, boolean recursive) {
        return find(context, origin, containerIds, criteria, pattern, FindComparison.LIKE, recursive);
    }

    public synchronized IWebISharedObjectInfo getSharedObjectInfo(IContext context, String cuid) { return new WebISharedObjectInfo(entry(cuid)); }

    /** The names of the data file's documents that link to the shared object. */
    public List<String> getReferencingDocuments(IContext context, String cuid) {
        List<String> names = new ArrayList<>();
        for (JSONObject d : PlatformData.list("documents")) {
            JSONArray links = d.optJSONArray("sharedObjects");
            for (int i = 0; links != null && i < links.length(); i++) if (links.getJSONObject(i).getString("cuid").equals(cuid)) { names.add(d.getString("SI_NAME")); break; }
        }
        return names;
    }

    public synchronized Map<String, Integer> getSharedObjectServerVersion(IContext context, String[] cuids) {
        Map<String, Integer> versions = new HashMap<>();
        for (String cuid : cuids) versions.put(cuid, entry(cuid).getInt("version"));
        return versions;
    }

    /** Changes the fields that the info sets. */
    public synchronized void updateSharedObject(IContext context, IWebISharedObjectInfo info) {
        JSONObject changes = ((WebISharedObjectInfo) info).getEntry(), target = entry(info.getSharedObjectCuID());
        for (String key : changes.keySet()) target.put(key, changes.get(key));
        target.put("updated", LocalDate.now().toString());
    }

    public synchronized void deleteSharedObject(IContext context, String cuid) { objects().remove(indexOf(cuid)); }

    /** A new shared object with the fields of the given one and of the info (name, folder), at version 1. */
    public synchronized IWebISharedObjectInfo copySharedObject(IContext context, IWebISharedObjectInfo info) {
        JSONObject copy = new JSONObject(entry(info.getSharedObjectCuID()).toMap());
        for (String key : ((WebISharedObjectInfo) info).getEntry().keySet()) copy.put(key, ((WebISharedObjectInfo) info).getEntry().get(key));
        return newObject(context, copy);
    }

    private static IWebISharedObjectInfo newObject(IContext context, JSONObject o) {
        int id = 0;
        for (int i = 0; i < objects().length(); i++) id = Math.max(id, objects().getJSONObject(i).getInt("SI_ID"));
        String today = LocalDate.now().toString();
        // The stub makes the id (the highest existing id plus one) and the CUID itself, whereas
        // the platform's repository assigns both when the object is saved.
        o.put("SI_ID", id + 1).put("SI_CUID", "ASO." + UUID.randomUUID()).put("version", 1).put("created", today).put("updated", today)
                .put("owner", context.getEnterpriseSession().getUserInfo().getUserName());
        objects().put(o);
        return new WebISharedObjectInfo(o);
    }

    /** Publishes the info as a shared object in the container: a new one, or with soUpdate the next version of the one it names; then links the document to it unless told to leave the document as it is. */
    public synchronized void exportSharedObject(IContext context, IDocumentInstance document, IWebISharedObjectInfo info, int containerId, int saveType, String contentType,
            boolean leaveDocument, boolean soUpdate, boolean keepInstanceData) {
        JSONObject fields = ((WebISharedObjectInfo) info).getEntry();
        fields.put("SI_PARENTID", containerId).put("type", contentType).put("keepData", keepInstanceData);
        String cuid;
        if (soUpdate) {
            updateSharedObject(context, info);
            JSONObject target = entry(info.getSharedObjectCuID());
            target.put("version", target.getInt("version") + 1);
            cuid = info.getSharedObjectCuID();
        } else {
            cuid = newObject(context, new JSONObject(fields.toMap())).getSharedObjectCuID();
        }
        if (!leaveDocument) updateLinkedReportElements(context, document, cuid);
    }

    /** Brings the document's links to the shared object up to its version; a document not yet linked gets a new link. */
    public synchronized void updateLinkedReportElements(IContext context, IDocumentInstance document, String cuid) {
        JSONObject o = entry(cuid);
        List<IWebILinkedSOInfo> links = ((IWebISharedObjectDocumentService) Core.getService(IWebISharedObjectDocumentService.class)).getLinkedSharedObjects(context, document);
        boolean linked = false;
        for (int i = 0; i < links.size(); i++) {
            IWebILinkedSOInfo l = links.get(i);
            if (!l.getSharedObjectCuID().equals(cuid)) continue;
            links.set(i, new IWebILinkedSOInfo(cuid, o.getString("SI_NAME"), o.getInt("version"), l.getReportIndex(), l.getElementId()));
            linked = true;
        }
        if (!linked) links.add(new IWebILinkedSOInfo(cuid, o.getString("SI_NAME"), o.getInt("version"), 0, links.size() + 1));
    }
}
