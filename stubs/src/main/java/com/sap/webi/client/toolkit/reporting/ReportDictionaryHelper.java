// Stand-in of the platform: finds a data provider of an open document by its id.
package com.sap.webi.client.toolkit.reporting;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;

public class ReportDictionaryHelper {
    public static DataProvider getDataProviderByID(IContext context, IDocumentInstance document, String id) {
        for (DataProvider dp : DSLServicesHelper.getWorkspaceService(context).getDataProviders(DSLServicesHelper.getWorkspace(context, document)))
            if (dp.getID().equals(id)) return dp;
        return null;
    }
}
