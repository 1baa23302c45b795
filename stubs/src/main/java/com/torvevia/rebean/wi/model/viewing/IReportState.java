// Stand-in of the platform: the viewing state of one report of an open document.
package com.torvevia.rebean.wi.model.viewing;

import org.json.JSONObject;

public class IReportState {
    private final JSONObject report;

    public IReportState(JSONObject report) {
        this.report = report;
    }

    public String getID() { return report.getString("id"); }

    public String getName() { return report.getString("name"); }

    public boolean isOutlineVisible() { return report.optBoolean("outline", false); }
}
