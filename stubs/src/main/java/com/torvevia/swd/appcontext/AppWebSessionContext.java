// Stand-in of the platform: the web session context of the application, with the direction of its language.
package com.torvevia.swd.appcontext;

import java.awt.ComponentOrientation;
import java.util.Locale;

public class AppWebSessionContext {
    private final Locale locale;

    public AppWebSessionContext(Locale locale) {
        this.locale = locale;
    }

    public String getLangDirection() { return ComponentOrientation.getOrientation(locale).isLeftToRight() ? "ltr" : "rtl"; }
}
