// Stand-in of the platform: the kinds of number formats.
package com.torvevia.rebean.wi.model.engine.format;

public enum FormatNumberType { NUMBER, PERCENT, CURRENCY, DATE_TIME, BOOLEAN, CUSTOM }
