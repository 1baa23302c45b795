// Stand-in of the platform: the repository information of the data file's documents, in the user's language.
package com.sap.webi.client.toolkit.repository;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import java.util.Locale;
import org.json.JSONObject;

public class DocumentManager {
    private final Locale locale;

    public DocumentManager(Locale locale) {
        this.locale = locale;
    }

    /** null when no document has the id. */
    public DocumentInfo getDocumentInfo(int id) {
        JSONObject document = PlatformData.document(id);
        return document == null ? null : new DocumentInfo(document, locale);
    }
}
