// Stand-in of the platform: a document's repository information; name and description in the user's language when the data file translates them.
package com.sap.webi.client.toolkit.repository;

import java.util.Locale;
import org.json.JSONObject;

public class DocumentInfo {
    private final JSONObject document;
    private final JSONObject translation;

    public DocumentInfo(JSONObject document, Locale locale) {
        this.document = document;
        JSONObject translations = document.optJSONObject("translations");
        translation = translations == null ? null : translations.optJSONObject(locale.toString());
    }

    public String cuid() { return document.getString("SI_CUID"); }

    public boolean isLocalized() { return translation != null; }

    public String localizedName() { return isLocalized() ? translation.getString("name") : document.getString("SI_NAME"); }

    public String localizedDescription() { return isLocalized() ? translation.optString("description") : document.optString("SI_DESCRIPTION"); }
}
