// Stand-in of the platform: the parts of a document an output is made of, each {report ID (null: every report), first page, last page (-1: the last)}.
package com.torvevia.rebean.wi.model.viewing;

import java.util.ArrayList;
import java.util.List;

public class IReportEngineOutputSource {
    private final List<Object[]> parts = new ArrayList<>();

    public List<Object[]> getParts() { return parts; }
}
