// Stand-in of the platform: opens documents of the data file and keeps them by storage token until closed.
package com.torvevia.rebean.wi.services;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;

public class IDocumentInstanceManagementService {
    private final AtomicInteger serials = new AtomicInteger();
    private final Map<String, IDocumentInstance> open = new ConcurrentHashMap<>();

    public IDocumentInstance openDocument(IContext context, int documentId, Map<String, String> options) {
        JSONObject document = PlatformData.document(documentId);
        if (document == null) throw new IllegalArgumentException("The document " + documentId + " cannot be found in the repository");
        IDocumentInstance instance = new IDocumentInstance(document, serials.incrementAndGet(), options.get("ContentLocaleOverride"));
        open.put(getStorageToken(context, instance), instance);
        return instance;
    }

    public String getStorageToken(IContext context, IDocumentInstance instance) { return "i" + instance.getSerial() + ",1"; }

    public boolean isStorageTokenValid(IContext context, String token) { return open.containsKey(token); }

    public IDocumentInstance getDocumentFromStorageToken(IContext context, String token) {
        IDocumentInstance instance = open.get(token);
        if (instance == null) throw new IllegalArgumentException("The storage token " + token + " is not valid");
        return instance;
    }

    public void closeDocument(IContext context, IDocumentInstance instance) { open.remove(getStorageToken(context, instance)); }
}
