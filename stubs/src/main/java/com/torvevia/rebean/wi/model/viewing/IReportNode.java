// Stand-in of the platform: a node of a document's report map (one report of the data file).
package com.torvevia.rebean.wi.model.viewing;

import org.json.JSONObject;

public class IReportNode {
    private final JSONObject report;

    public IReportNode(JSONObject report) {
        this.report = report;
    }

    public Object getID() { return report.getString("id"); }

    public String getNodeName() { return report.getString("name"); }

    public boolean hasChild() { return false; }
}
