// Stand-in of the platform: an answer of several ranges
package com.sap.sl.parameter;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ComplexAnswer extends Answer {
    private final EList<Range> ranges = new BasicEList<>();

    public EList<Range> getRanges() { return ranges; }
}
