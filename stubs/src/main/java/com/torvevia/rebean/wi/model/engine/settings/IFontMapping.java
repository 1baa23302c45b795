// Stand-in of the platform: a font installed on the server and its name on the platform.
package com.torvevia.rebean.wi.model.engine.settings;

public class IFontMapping {
    private final String serverName;
    private final String platformName;

    public IFontMapping(String serverName, String platformName) {
        this.serverName = serverName;
        this.platformName = platformName;
    }

    public String getServerName() { return serverName; }

    public String getPlatformName() { return platformName; }
}
