// Stand-in of the platform: which state of a custom data provider is read
package com.sap.sl.cdp.dataprovider;

public enum CustomDataProviderState {
    Existing, Edited;
}
