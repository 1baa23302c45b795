// Stand-in of the platform: a skin (background image) of the report engine.
package com.torvevia.rebean.wi.model.engine.settings;

import java.util.Properties;

public class ISkin {
    private final String name;
    private final Properties properties = new Properties();

    public ISkin(String name, String backgroundImage) {
        this.name = name;
        properties.setProperty("background-image", backgroundImage);
    }

    public String getName() { return name; }

    public Properties getProperties() { return properties; }
}
