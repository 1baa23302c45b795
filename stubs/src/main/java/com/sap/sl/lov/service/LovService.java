// Stand-in of the platform: opens and reads lists of values
package com.sap.sl.lov.service;

import com.sap.sl.lov.LovColumn;
import com.sap.sl.lov.LovProvider;
import com.sap.sl.lov.LovValues;
import com.sap.sl.lov.MemberInterval;
import com.sap.sl.member.Member;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterProvider;
import java.util.List;

public interface LovService {
    LovProvider open(ParameterProvider provider, Parameter parameter);

    void close(LovProvider provider);

    List<LovColumn> getColumns(LovProvider provider);

    LovValues getLovValues(LovProvider provider, List<Member> parents, int startIndex, int count);

    List<MemberInterval> getIntervals(LovProvider provider, List<Member> parents, int chunkSize);
}
