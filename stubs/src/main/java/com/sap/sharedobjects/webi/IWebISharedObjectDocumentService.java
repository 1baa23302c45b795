// Stand-in of the platform: the shared objects that an open document links to; first those of the data file's document, then as linked and unlinked.
package com.sap.sharedobjects.webi;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.reportspec.sharedobject.IWebILinkedSOInfo;
import com.torvevia.sdk.core.context.IContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class IWebISharedObjectDocumentService {
    private final Map<IDocumentInstance, List<IWebILinkedSOInfo>> links = Collections.synchronizedMap(new WeakHashMap<>());

    /** The document's links, a live list that the management service updates. */
    public List<IWebILinkedSOInfo> getLinkedSharedObjects(IContext context, IDocumentInstance document) {
        return links.computeIfAbsent(document, d -> {
            List<IWebILinkedSOInfo> list = Collections.synchronizedList(new ArrayList<>());
            JSONArray array = d.getDocument().optJSONArray("sharedObjects");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject l = array.getJSONObject(i);
                list.add(new IWebILinkedSOInfo(l.getString("cuid"), l.getString("name"), l.getInt("version"), l.getInt("report"), l.getInt("element")));
            }
            return list;
        });
    }

    public IWebILinkedSOInfo getSOFromReportElement(IContext context, IDocumentInstance document, int reportIndex, int elementId) {
        for (IWebILinkedSOInfo l : getLinkedSharedObjects(context, document))
            if (l.getReportIndex() == reportIndex && l.getElementId() == elementId) return l;
        return null;
    }

    public void unlinkSharedObject(IContext context, IDocumentInstance document, String cuid) {
        getLinkedSharedObjects(context, document).removeIf(l -> l.getSharedObjectCuID().equals(cuid));
    }
}
