// Stand-in of the platform: what a data provider supports
package com.sap.sl.dataprovider;

public interface DPCapability {
    String getLovSelectionMode();
}
