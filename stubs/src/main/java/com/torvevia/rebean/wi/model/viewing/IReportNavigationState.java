// Stand-in of the platform: the navigation state of one report of an open document (its current page).
package com.torvevia.rebean.wi.model.viewing;

public class IReportNavigationState {
    private final int currentPageIndex;

    public IReportNavigationState(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getCurrentPageIndex() { return currentPageIndex; }
}
