// Stand-in of the platform: the Web Intelligence client toolkit's logger, handing the work on to java.util.logging.
package com.sap.webi.client.toolkit.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WILogger {
    private static final Logger LOG = Logger.getLogger("com.sap.webi.client.toolkit");

    public static void error(Object source, Exception e, String message) { LOG.log(Level.SEVERE, source.getClass().getName() + ": " + message, e); }

    public static void info(String message) { LOG.info(message); }
}
