// Stand-in of the platform: the output platform whose fonts are asked for.
package com.torvevia.rebean.wi.model.engine.settings;

public enum PlatformType { HTML, PDF }
