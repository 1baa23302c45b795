// Stand-in of the platform: the query properties of a custom data provider
package com.sap.sl.cdp.dataprovider;

public interface CDPQueryProperties {
    CustomDPEditOptions getDpEditOptions();
}
