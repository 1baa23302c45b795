// Stand-in of the platform: makes the sources of an output: the document, a report, its pages, or a composite of them.
package com.torvevia.rebean.wi.model.viewing;

public class IReportEngineOutputSourceFactory {
    public IReportEngineOutputSource createDocumentOutputSource() { return createConsecutiveReportPagesOutputSource(null, 0, -1); }

    public IReportEngineOutputSource createReportOutputSource(String reportID) { return createConsecutiveReportPagesOutputSource(reportID, 0, -1); }

    public IReportEngineOutputSource createReportPageOutputSource(String reportID, int page) { return createConsecutiveReportPagesOutputSource(reportID, page, page); }

    public IReportEngineOutputSource createConsecutiveReportPagesOutputSource(String reportID, int first, int last) {
        IReportEngineOutputSource source = new IReportEngineOutputSource();
        source.getParts().add(new Object[] {reportID, first, last});
        return source;
    }

    public IReportEngineOutputSource createCompositeOutputSource(IReportEngineOutputSource[] sources) {
        IReportEngineOutputSource source = new IReportEngineOutputSource();
        for (IReportEngineOutputSource s : sources) source.getParts().addAll(s.getParts());
        return source;
    }
}
