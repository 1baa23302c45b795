// Stand-in of the platform: the information on the current request; its web session's language is the default locale here.
package com.torvevia.swd.appcontext;

import java.util.Locale;

public class RequestInfo {
    public static RequestInfo getInstance() { return new RequestInfo(); }

    public AppWebSessionContext getAppWebSessionContext() { return new AppWebSessionContext(Locale.getDefault()); }
}
