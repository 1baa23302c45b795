// Stand-in of the platform: opens the lists of values of the data file's parameters and reads them in chunks.
package com.sap.sl.lov.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovColumn;
import com.sap.sl.lov.LovProvider;
import com.sap.sl.lov.LovValues;
import com.sap.sl.lov.MemberInterval;
import com.sap.sl.lov.impl.DataLovProvider;
import com.sap.sl.member.Member;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterImpl;
import com.sap.sl.parameter.ParameterProvider;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class LovServiceImpl implements LovService {
    /** The list of values on the given data provider, or else on the parameter's own. */
    public LovProvider open(ParameterProvider provider, Parameter parameter) {
        ParameterImpl p = (ParameterImpl) parameter;
        if (p.getLovInformation() == null) throw new IllegalArgumentException("No list of values: " + p.getIdentifier());
        return new DataLovProvider(p, provider instanceof DataProvider ? (DataProvider) provider : p.getDataProvider());
    }

    public void close(LovProvider provider) {}

    public List<LovColumn> getColumns(LovProvider provider) {
        String title = ((DataLovProvider) provider).getParameter().getLovTitle();
        return List.of(() -> title);
    }

    /** The members (all, or the children of the given parents: none in a flat list) from startIndex, count at most. */
    private static List<Member> members(LovProvider provider, List<Member> parents) {
        return parents == null || parents.isEmpty() ? ((DataLovProvider) provider).getMembers() : List.of();
    }

    public LovValues getLovValues(LovProvider provider, List<Member> parents, int startIndex, int count) {
        List<Member> all = members(provider, parents);
        EList<Member> chunk = new BasicEList<>(all.subList(Math.min(startIndex, all.size()), Math.min(startIndex + count, all.size())));
        boolean partial = startIndex + count < all.size();
        return new LovValues() {
            public EList<Member> getMembers() { return chunk; }

            public boolean isPartialResult() { return partial; }
        };
    }

    /** The chunks of chunkSize members: their first index, first and last members. */
    public List<MemberInterval> getIntervals(LovProvider provider, List<Member> parents, int chunkSize) {
        List<Member> all = members(provider, parents);
        List<MemberInterval> intervals = new ArrayList<>();
        for (int i = 0; i < all.size(); i += chunkSize) {
            int start = i;
            Member last = all.get(Math.min(i + chunkSize, all.size()) - 1);
            intervals.add(new MemberInterval() {
                public int getStartIndex() { return start; }

                public Member getStartValue() { return all.get(start); }

                public Member getEndValue() { return last; }
            });
        }
        return intervals;
    }
}
