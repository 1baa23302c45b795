// Stand-in of the platform: how a parameter is to be answered
package com.sap.sl.parameter;

public interface AnswerInformation {
    AnswerType getAnswerType();

    SelectionType getSelectionType();

    DataType getDataType();

    String getInputMask();

    boolean isMultipleEntries();

    boolean isWithListOfValues();

    boolean isConstrainedToListOfValues();

    AnswerLovInformation getLovInformation();

    boolean isWithKeyValues();

    Answer getDefaultAnswer();

    Answer getPreviousAnswer();

    void setPreviousAnswer(Answer answer);
}
