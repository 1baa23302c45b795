// Stand-in of the platform: reads and sets the properties and options of an open document.
package com.torvevia.rebean.wi.services;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import java.util.Locale;
import java.util.Properties;

public class IDocumentInstanceService {
    public Properties getDocumentProperties(IContext context, IDocumentInstance document) {
        Properties copy = new Properties();
        copy.putAll(document.getProperties());
        return copy;
    }

    public void setDocumentProperties(IContext context, IDocumentInstance document, Properties properties) { document.getProperties().putAll(properties); }

    public void setDocumentRuntimeOptions(IContext context, IDocumentInstance document, Properties options) { document.getRuntimeOptions().putAll(options); }

    public Locale getDocumentLocale(IContext context, IDocumentInstance document) { return document.getLocale(); }
}
