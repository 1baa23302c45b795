// Stand-in of the platform: document helpers of the client toolkit (reading direction, format application).
package com.sap.webi.client.toolkit.reporting;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import java.awt.ComponentOrientation;
import java.util.Locale;

public class DocumentHelper {
    /** The content alignment setting wins; else the right-to-left languages of the document or UI locale read "rtl". */
    public static String getReadingDirection(IContext context, String orientation, String contentAlignment, String documentLocale, Locale uiLocale) {
        if ("rtl".equalsIgnoreCase(contentAlignment) || "ltr".equalsIgnoreCase(contentAlignment)) return contentAlignment.toLowerCase(Locale.ENGLISH);
        Locale locale = documentLocale != null && !documentLocale.isEmpty() ? Locale.forLanguageTag(documentLocale.replace('_', '-')) : uiLocale;
        return ComponentOrientation.getOrientation(locale).isLeftToRight() ? "ltr" : "rtl";
    }

    public static void applyFormat(IContext context, IDocumentInstance document) {
        document.getProperties().setProperty("formatapplied", "true");
    }
}
