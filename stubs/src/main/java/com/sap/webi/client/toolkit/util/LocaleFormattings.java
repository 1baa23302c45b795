// Stand-in of the platform: formats and parses dates and numbers of a locale, with java.text.
package com.sap.webi.client.toolkit.util;

import com.sap.sl.common.Field;
import com.sap.sl.datasource.DataType;
import com.sap.sl.parameter.AnswerValue;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleFormattings {
    private final Locale locale;

    public LocaleFormattings(Locale locale) {
        this.locale = locale;
    }

    public String getPattern(boolean dateTime) {
        DateFormat format = dateTime ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale) : DateFormat.getDateInstance(DateFormat.SHORT, locale);
        return ((SimpleDateFormat) format).toPattern();
    }

    public String getShortDate(Date date) { return new SimpleDateFormat(getPattern(false), locale).format(date); }

    public String formatDateTime(Date date) { return new SimpleDateFormat(getPattern(true), locale).format(date); }

    private Date parse(String text, boolean lenient) throws ParseException {
        for (boolean dateTime : new boolean[] { true, false }) {
            SimpleDateFormat format = new SimpleDateFormat(getPattern(dateTime), locale);
            format.setLenient(lenient);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) return date;
        }
        throw new ParseException("Not a date: " + text, 0);
    }

    public Date parseDate(String text) throws ParseException { return parse(text, true); }

    public Date parseDateStrict(String text) throws ParseException { return parse(text, false); }

    public Double checkDouble(String text) {
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getInstance(locale).parse(text, position);
        return number != null && position.getIndex() == text.length() ? number.doubleValue() : null;
    }

    public Double parseDouble(String text) {
        Double value = checkDouble(text);
        if (value == null) throw new NumberFormatException("Not a number: " + text);
        return value;
    }

    /** The text of a field: dates in the locale's pattern, numbers in its number format. */
    public String formatField(Field field, DataType type) {
        if (field == null || field.getObject() == null) return "";
        if (field.getObject() instanceof Date) return new SimpleDateFormat(getPattern(type != DataType.DATE), locale).format((Date) field.getObject());
        if (field.getObject() instanceof Number) return NumberFormat.getInstance(locale).format(field.getObject());
        return field.getValue();
    }

    public String getCaptionString(AnswerValue value, DataType type) { return formatField(value.getCaptionField(), type); }
}
