// Stand-in of the platform: the drill state of one report.
package com.torvevia.rebean.wi.model.viewing.drill;

public class IReportDrillState {
    private boolean inDrillMode;
    private boolean outputInDrillMode = true;

    public boolean isInDrillMode() { return inDrillMode; }

    public boolean isOutputInDrillMode() { return outputInDrillMode; }

    public void setInDrillMode(boolean inDrillMode) { this.inDrillMode = inDrillMode; }
}
