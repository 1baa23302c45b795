// Stand-in of the platform: the link of an open document's report element to a shared object, at the version it holds.
package com.torvevia.rebean.wi.model.reportspec.sharedobject;

public class IWebILinkedSOInfo {
    private final String cuid;
    private final String name;
    private final int version;
    private final int reportIndex;
    private final int elementId;

    public IWebILinkedSOInfo(String cuid, String name, int version, int reportIndex, int elementId) {
        this.cuid = cuid;
        this.name = name;
        this.version = version;
        this.reportIndex = reportIndex;
        this.elementId = elementId;
    }

    public String getSharedObjectCuID() { return cuid; }

    public String getSharedObjectName() { return name; }

    public int getSharedObjectVersion() { return version; }

    public int getReportIndex() { return reportIndex; }

    public int getElementId() { return elementId; }
}
