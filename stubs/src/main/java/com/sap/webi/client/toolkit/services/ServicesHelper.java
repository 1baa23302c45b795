// Stand-in of the platform: shortcuts to the report engine's services.
package com.sap.webi.client.toolkit.services;

import com.torvevia.rebean.wi.services.IDocumentInstanceManagementService;
import com.torvevia.rebean.wi.services.IDocumentInstanceService;
import com.torvevia.sdk.core.Core;

public class ServicesHelper {
    public static IDocumentInstanceManagementService getDocumentInstanceManagementService() { return (IDocumentInstanceManagementService) Core.getService(IDocumentInstanceManagementService.class); }

    public static com.torvevia.rebean.wi.services.IConfigurationService getConfigurationService() { return (com.torvevia.rebean.wi.services.IConfigurationService) Core.getService(com.torvevia.rebean.wi.services.IConfigurationService.class); }

    public static IDocumentInstanceService getDocumentInstanceService() { return (IDocumentInstanceService) Core.getService(IDocumentInstanceService.class); }

    public static com.torvevia.rebean.wi.services.IReportEngineOutputService getReportEngineOutputService() { return (com.torvevia.rebean.wi.services.IReportEngineOutputService) Core.getService(com.torvevia.rebean.wi.services.IReportEngineOutputService.class); }

    public static com.torvevia.rebean.wi.services.ICssService getCssService() { return (com.torvevia.rebean.wi.services.ICssService) Core.getService(com.torvevia.rebean.wi.services.ICssService.class); }

    public static com.torvevia.rebean.wi.services.IDocumentCommentaryService getDocumentCommentaryService() { return (com.torvevia.rebean.wi.services.IDocumentCommentaryService) Core.getService(com.torvevia.rebean.wi.services.IDocumentCommentaryService.class); }

    public static com.torvevia.rebean.wi.services.IReportEngineDrillService getReportEngineDrillService() { return (com.torvevia.rebean.wi.services.IReportEngineDrillService) Core.getService(com.torvevia.rebean.wi.services.IReportEngineDrillService.class); }

    public static com.sap.sharedobjects.webi.IWebISharedObjectManagementService getWebISharedObjectManagementService() { return (com.sap.sharedobjects.webi.IWebISharedObjectManagementService) Core.getService(com.sap.sharedobjects.webi.IWebISharedObjectManagementService.class); }

    public static com.sap.sharedobjects.webi.IWebISharedObjectDocumentService getWebISharedObjectDocumentService() { return (com.sap.sharedobjects.webi.IWebISharedObjectDocumentService) Core.getService(com.sap.sharedobjects.webi.IWebISharedObjectDocumentService.class); }
}
