// Stand-in of the platform: an open document.
package com.sap.webi.client.toolkit.document;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;

public class DocumentInstanceWrapper {
    private final IDocumentInstance document;

    public DocumentInstanceWrapper(IDocumentInstance document, IContext context) {
        this.document = document;
    }

    public IDocumentInstance getDocument() { return document; }
}
