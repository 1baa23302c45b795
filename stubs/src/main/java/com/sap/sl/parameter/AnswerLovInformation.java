// Stand-in of the platform: the list of values of a parameter
package com.sap.sl.parameter;

import com.sap.sl.lov.LovProperties;

public interface AnswerLovInformation {
    String getLovID();

    LovProperties getLovProperties();
}
