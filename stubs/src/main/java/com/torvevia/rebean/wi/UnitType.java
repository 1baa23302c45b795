// Stand-in of the platform: measurement unit of the report engine.
package com.torvevia.rebean.wi;

public enum UnitType { INCH, MILLIMETER }
