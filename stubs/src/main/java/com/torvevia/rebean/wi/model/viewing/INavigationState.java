// Stand-in of the platform: the navigation state of an open document (its selected report).
package com.torvevia.rebean.wi.model.viewing;

public class INavigationState {
    private final String selectedReportID;

    public INavigationState(String selectedReportID) {
        this.selectedReportID = selectedReportID;
    }

    public String getSelectedReportID() { return selectedReportID; }
}
