// Stand-in of the platform: what may be done with a data provider (refresh...)
package com.sap.sl.dataprovider;

public class DPEditOptions {
    private boolean refreshable = true;

    public boolean isRefreshable() { return refreshable; }

    public void setRefreshable(boolean value) { refreshable = value; }
}
