// Stand-in of the platform: reads and changes workspaces
package com.sap.sl.workspace.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.workspace.Workspace;
import java.util.List;

public interface WorkspaceService {
    List<DataProvider> getDataProviders(Workspace workspace);

    List<Parameter> getParametersList(Workspace workspace);

    boolean prepare(Workspace workspace);

    void renameDataProvider(Workspace workspace, DataProvider dp, String name);
}
