// Stand-in of the platform: the workspace service of a user's context
package com.sap.sl.sdk.workspace.service;

import com.sap.sl.workspace.service.WorkspaceService;

public interface WorkspaceContextualService extends WorkspaceService {

}
