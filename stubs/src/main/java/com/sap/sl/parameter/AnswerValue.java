// Stand-in of the platform: a value of an answer to a parameter
package com.sap.sl.parameter;

import com.sap.sl.common.Field;

public interface AnswerValue {
    Field getCaptionField();

    Field getKeyField();
}
