// Stand-in of the platform: the workspace service, working on the documents' workspaces.
package com.sap.sl.sdk.workspace.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.workspace.DocumentWorkspace;
import com.sap.sl.workspace.Workspace;
import java.util.List;

public class WorkspaceContextualServiceImpl implements WorkspaceContextualService {
    public List<DataProvider> getDataProviders(Workspace workspace) { return ((DocumentWorkspace) workspace).getDataProviders(); }

    public List<Parameter> getParametersList(Workspace workspace) { return ((DocumentWorkspace) workspace).getParameters(); }

    public boolean prepare(Workspace workspace) { return true; }

    public void renameDataProvider(Workspace workspace, DataProvider dp, String name) { dp.setName(name); }
}
