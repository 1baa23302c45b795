// Stand-in of the platform: the toolbox's shortcuts to the report engine's services.
package com.torvevia.rebean.wi.toolbox.services;

import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.rebean.wi.services.IDocumentInstanceService;

public class ServiceProvider {
    public static IDocumentInstanceService getDocumentInstanceService() { return ServicesHelper.getDocumentInstanceService(); }
}
