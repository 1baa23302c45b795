// Stand-in of the platform: shortcuts to the semantic layer's services of a user's context.
package com.sap.webi.client.toolkit.services;

import com.sap.sl.dictionary.service.DictionaryService;
import com.sap.sl.lov.service.LovService;
import com.sap.sl.parameter.service.ParameterService;
import com.sap.sl.sdk.parameter.service.ParameterContextualService;
import com.sap.sl.sdk.workspace.service.WorkspaceContextualService;
import com.sap.sl.workspace.DocumentWorkspace;
import com.sap.sl.workspace.Workspace;
import com.sap.sl.workspace.service.WorkspaceService;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;

public class DSLServicesHelper {
    /** The workspace of an open document: its data providers, made from the data file once per instance. */
    public static synchronized Workspace getWorkspace(IContext context, IDocumentInstance document) {
        if (document.getWorkspace() == null) document.setWorkspace(new DocumentWorkspace(document.getDocument()));
        return document.getWorkspace();
    }

    public static WorkspaceService getWorkspaceService(IContext context) { return (WorkspaceService) Core.getService(WorkspaceContextualService.class, context); }

    public static ParameterService getParameterService(IContext context) { return (ParameterService) Core.getService(ParameterContextualService.class, context); }

    public static LovService getLovService(IContext context) { return (LovService) Core.getService(LovService.class, context); }

    public static DictionaryService getDictionaryService(IContext context) { return (DictionaryService) Core.getService(DictionaryService.class, context); }
}
