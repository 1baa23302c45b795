// Stand-in of the platform: the drill state of an open document, per report id.
package com.torvevia.rebean.wi.model.viewing.drill;

import java.util.Map;

public class IDrillState {
    private final Map<String, IReportDrillState> reportsDrillState;

    public IDrillState(Map<String, IReportDrillState> reportsDrillState) {
        this.reportsDrillState = reportsDrillState;
    }

    public Map<String, IReportDrillState> getReportsDrillState() { return reportsDrillState; }
}
