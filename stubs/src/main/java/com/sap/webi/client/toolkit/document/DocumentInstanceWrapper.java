// Stand-in of the platform: an open document with the context it was opened in.
package com.sap.webi.client.toolkit.document;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;

public class DocumentInstanceWrapper {
    private final IDocumentInstance document;
    private final IContext context;

    public DocumentInstanceWrapper(IDocumentInstance document, IContext context) {
        this.document = document;
        this.context = context;
    }

    public IDocumentInstance getDocument() { return document; }

    public IContext getContext() { return context; }
}
