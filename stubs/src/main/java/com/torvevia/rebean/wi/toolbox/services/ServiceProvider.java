// Stand-in of the platform: the toolbox's shortcuts to the report engine's services.
package com.torvevia.rebean.wi.toolbox.services;

import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.rebean.wi.services.IDocumentInstanceService;
import com.torvevia.rebean.wi.services.IFormatNumberService;
import com.torvevia.rebean.wi.services.IStorageManagerService;
import com.torvevia.sdk.core.Core;

public class ServiceProvider {
    public static IDocumentInstanceService getDocumentInstanceService() { return ServicesHelper.getDocumentInstanceService(); }

    public static IStorageManagerService getStorageManagerService() { return (IStorageManagerService) Core.getService(IStorageManagerService.class); }

    public static IFormatNumberService getFormatNumberService() { return (IFormatNumberService) Core.getService(IFormatNumberService.class); }
}
