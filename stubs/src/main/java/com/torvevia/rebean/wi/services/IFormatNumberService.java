// Stand-in of the platform: the number formats of a locale, computed by java.text.
package com.torvevia.rebean.wi.services;

import com.torvevia.rebean.wi.DefaultDateTimeFormatNumber;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.engine.format.FormatNumberType;
import com.torvevia.rebean.wi.model.engine.format.ICustomFormatNumber;
import com.torvevia.rebean.wi.model.engine.format.IFormatNumber;
import com.torvevia.sdk.core.context.IContext;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class IFormatNumberService {
    public IFormatNumber getDefaultFormatNumber(IContext context, FormatNumberType type, Locale locale) {
        if (type != FormatNumberType.DATE_TIME) return null;
        return new DefaultDateTimeFormatNumber(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale)).toPattern());
    }

    public IFormatNumber[] getFormatNumbers(IContext context, FormatNumberType type, Locale locale) {
        IFormatNumber format = getDefaultFormatNumber(context, type, locale);
        return format == null ? new IFormatNumber[0] : new IFormatNumber[] { format };
    }

    public ICustomFormatNumber[] getCustomFormatNumbers(IContext context, IDocumentInstance document) { return new ICustomFormatNumber[0]; }
}
