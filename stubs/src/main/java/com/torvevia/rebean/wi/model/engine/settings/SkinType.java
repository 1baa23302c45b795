// Stand-in of the platform: the kinds of skins of the report engine.
package com.torvevia.rebean.wi.model.engine.settings;

public enum SkinType { REPORT, SECTION, BLOCK, CELL }
