// Stand-in of the platform: writes the results of data providers
package com.sap.sl.resultset.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.workspace.Workspace;
import java.io.OutputStream;

public interface ResultSetService {
    void getResultsAsCSV(DataProvider dp, int maxRows, String columnSeparator, String stringDelimiter, String lineSeparator, String charset, OutputStream out) throws Exception;

    void getWorkspaceResultsAsCSV(Workspace workspace, String columnSeparator, String stringDelimiter, String lineSeparator, String charset, OutputStream out) throws Exception;
}
