// Stand-in of the platform: the edit options of a custom (Excel, text, free-hand SQL) data provider
package com.sap.sl.cdp.dataprovider;

import com.sap.sl.dataprovider.DPEditOptions;

public class CustomDPEditOptions extends DPEditOptions {

}
