// Stand-in of the platform: the platform's locale information, computed by java.text.
package com.torvevia.i18n.locale;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BoLocale {
    private final Locale locale;

    private BoLocale(Locale locale) {
        this.locale = locale;
    }

    public static BoLocale getInstance(String name) {
        Locale locale = Locale.forLanguageTag(name.replace('_', '-'));
        return locale.getLanguage().isEmpty() ? null : new BoLocale(locale);
    }

    public static BoLocale getInstanceFromBoLanguageCode(String code) { return getInstance(code); }

    public String decimal_point() { return String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator()); }
}
