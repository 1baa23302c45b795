// Stand-in of the platform: the kind of answer a parameter takes
package com.sap.sl.parameter;

public enum AnswerType {
    SINGLE_VALUE, INTERVAL, COMPLEX, SKIPPED;
}
