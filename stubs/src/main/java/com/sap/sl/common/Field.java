// Stand-in of the platform: a typed value (text, number or date)
package com.sap.sl.common;

import java.util.Date;

public class Field {
    private FieldType type = FieldType.STRING;
    private Object object;

    public FieldType getType() { return type; }

    public Object getObject() { return object; }

    public String getString() { return object instanceof String ? (String) object : null; }

    /** The value as text. */
    public String getValue() { return object != null ? object.toString() : null; }

    public void setString(String value) { type = FieldType.STRING; object = value; }

    public void setDouble(Double value) { type = FieldType.DOUBLE; object = value; }

    public void setDateTime(Date value) { type = FieldType.DATE; object = value; }
}
