// Stand-in of the platform: the default date/time format of a locale.
package com.torvevia.rebean.wi;

import com.torvevia.rebean.wi.model.engine.format.FormatNumberType;
import com.torvevia.rebean.wi.model.engine.format.IFormatNumber;
import com.torvevia.rebean.wi.model.reportspec.RGBColor;

public class DefaultDateTimeFormatNumber implements IFormatNumber {
    private final FormatNumber dateFormatting;

    public DefaultDateTimeFormatNumber(String pattern) {
        dateFormatting = new FormatNumber(pattern);
    }

    public FormatNumber getDateFormatting() { return dateFormatting; }

    public String getToken() { return dateFormatting.getPositive(); }

    public String getSample(TemplateType type) { return type == TemplateType.POSITIVE ? dateFormatting.getPositive() : null; }

    public RGBColor getColor(TemplateType type) { return null; }

    public String getNegative() { return null; }

    public FormatNumberType getType() { return FormatNumberType.DATE_TIME; }

    public String getTemplate() { return dateFormatting.getPositive(); }
}
