// Stand-in of the platform: shortcuts to the report engine's services.
package com.sap.webi.client.toolkit.services;

import com.torvevia.rebean.wi.services.IDocumentInstanceManagementService;
import com.torvevia.rebean.wi.services.IDocumentInstanceService;
import com.torvevia.sdk.core.Core;

public class ServicesHelper {
    public static IDocumentInstanceManagementService getDocumentInstanceManagementService() { return (IDocumentInstanceManagementService) Core.getService(IDocumentInstanceManagementService.class); }

    public static IDocumentInstanceService getDocumentInstanceService() { return (IDocumentInstanceService) Core.getService(IDocumentInstanceService.class); }
}
