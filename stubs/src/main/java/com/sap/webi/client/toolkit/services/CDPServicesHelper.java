// Stand-in of the platform: custom (file) data provider helpers.
package com.sap.webi.client.toolkit.services;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.webi.client.toolkit.document.DocumentInstanceWrapper;

public class CDPServicesHelper {
    /** A file data provider can be refreshed when its edit options allow it. */
    public static boolean canRefreshDataProvider(DocumentInstanceWrapper document, DataProvider dp) { return dp.getEditOptions().isRefreshable(); }
}
