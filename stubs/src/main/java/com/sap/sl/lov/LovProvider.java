// Stand-in of the platform: an opened list of values
package com.sap.sl.lov;

import com.sap.sl.parameter.AnswerType;
import com.sap.sl.parameter.MemberSelectionMode;
import com.sap.sl.parameter.ParameterProvider;

public interface LovProvider extends ParameterProvider {
    String getLovID();

    LovInfo getLovInfo();

    LovProperties getLovProperties();

    LovProviderSettings getLovProviderSettings();

    String getFormattedLastRefreshDate();

    boolean isKindOfHierarchy();

    com.sap.sl.parameter.MemberSelectionMode getLevelSelectionMode(AnswerType answerType, boolean multiAnswer);
}
