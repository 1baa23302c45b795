// Stand-in of the platform: the style sheet of an open document, from the data file.
package com.torvevia.rebean.wi.services;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ICssService {
    public InputStream getCurrentCss(IContext context, IDocumentInstance document) {
        return new ByteArrayInputStream(document.getDocument().optString("css").getBytes(StandardCharsets.UTF_8));
    }
}
