// Stand-in of the platform: the list of values of a parameter of the data file, opened on a data provider.
package com.sap.sl.lov.impl;

import com.sap.sl.common.SortOrder;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovInfo;
import com.sap.sl.lov.LovProperties;
import com.sap.sl.lov.LovProviderSettings;
import com.sap.sl.lov.LovType;
import com.sap.sl.lov.SortSettings;
import com.sap.sl.member.Member;
import com.sap.sl.parameter.AnswerType;
import com.sap.sl.parameter.MemberSelectionMode;
import com.sap.sl.parameter.ParameterImpl;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class DataLovProvider implements LovProviderImpl, LovInfo, LovProviderSettings, SortSettings {
    private final ParameterImpl parameter;
    private final DataProvider dataProvider;
    private Date lastRefresh;

    public DataLovProvider(ParameterImpl parameter, DataProvider dataProvider) {
        this.parameter = parameter;
        this.dataProvider = dataProvider;
    }

    public ParameterImpl getParameter() { return parameter; }

    /** The members, read again from the data provider. */
    public List<Member> getMembers() {
        lastRefresh = new Date();
        return parameter.getMembers(dataProvider);
    }

    public DataProvider getDataProvider() { return dataProvider; }

    public String getLovID() { return parameter.getLovID(); }

    public LovInfo getLovInfo() { return this; }

    public LovProperties getLovProperties() { return parameter.getLovProperties(); }

    public LovProviderSettings getLovProviderSettings() { return this; }

    public String getFormattedLastRefreshDate() { return lastRefresh == null ? null : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(lastRefresh); }

    public boolean isKindOfHierarchy() { return parameter.isHierarchical(); }

    public MemberSelectionMode getLevelSelectionMode(AnswerType answerType, boolean multiAnswer) { return parameter.isAnyLevelSelectionSupported() ? MemberSelectionMode.ANY : MemberSelectionMode.CUSTOM; }

    public String getObjectID() { return getLovID(); }

    /** The data provider whose rows the values are read from. */
    public String getSourceID() { return dataProvider.getID(); }

    public LovType getLovType() { return parameter.isRefreshable() ? LovType.DATASOURCE : LovType.CUSTOM; }

    /** The values are read again from the rows at each read anyway. */
    public void setForceRefresh(boolean value) {}

    public SortSettings getSortSettings() { return this; }

    public SortOrder getSortOrder() { return SortOrder.ASCENDING; }

    public int getSortedColumnIndex() { return 0; }
}
