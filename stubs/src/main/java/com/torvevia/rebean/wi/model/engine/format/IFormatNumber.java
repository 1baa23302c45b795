// Stand-in of the platform: a number format.
package com.torvevia.rebean.wi.model.engine.format;

import com.torvevia.rebean.wi.model.reportspec.RGBColor;

public interface IFormatNumber {
    enum TemplateType { POSITIVE, NEGATIVE, NULL }

    String getToken();

    String getSample(TemplateType type);

    RGBColor getColor(TemplateType type);

    String getNegative();

    FormatNumberType getType();

    String getTemplate();
}
