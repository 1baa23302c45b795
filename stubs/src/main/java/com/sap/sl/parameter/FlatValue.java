// Stand-in of the platform: a value (caption and key) of an answer
package com.sap.sl.parameter;

import com.sap.sl.common.Field;

public class FlatValue implements AnswerValue {
    private Field captionField;
    private Field keyField;

    public Field getCaptionField() { return captionField; }

    public void setCaptionField(Field value) { captionField = value; }

    public Field getKeyField() { return keyField; }

    public void setKeyField(Field value) { keyField = value; }
}
