// Stand-in of the platform: the platform's logger, handing the work on to java.util.logging.
package com.torvevia.log;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger jul;

    private Logger(String name) { jul = java.util.logging.Logger.getLogger(name); }

    public static Logger getInstance(String name) { return new Logger(name); }

    public void info(Object o) { jul.log(Level.INFO, String.valueOf(o)); }

    public void debug(Object o) { jul.log(Level.FINE, String.valueOf(o)); }

    public void warn(Object o) { jul.log(Level.WARNING, String.valueOf(o)); }

    public void error(Object o) { jul.log(Level.SEVERE, String.valueOf(o)); }

    public void fatal(Object o) { jul.log(Level.SEVERE, "FATAL " + o); }
}
