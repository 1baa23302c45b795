// Stand-in of the platform: the result set service, writing the rows of data providers (of the data file) as CSV.
package com.sap.sl.sdk.resultset.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.workspace.DocumentWorkspace;
import com.sap.sl.workspace.Workspace;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResultSetContextualServiceImpl implements ResultSetContextualService {
    /** The column names, then at most maxRows rows (all when negative). */
    public void getResultsAsCSV(DataProvider dp, int maxRows, String columnSeparator, String stringDelimiter, String lineSeparator, String charset, OutputStream out) throws IOException {
        writeCSV(dp.getData(), maxRows, columnSeparator, stringDelimiter, lineSeparator, charset, out);
    }

    public void getWorkspaceResultsAsCSV(Workspace workspace, String columnSeparator, String stringDelimiter, String lineSeparator, String charset, OutputStream out) throws IOException {
        for (DataProvider dp : ((DocumentWorkspace) workspace).getDataProviders()) getResultsAsCSV(dp, -1, columnSeparator, stringDelimiter, lineSeparator, charset, out);
    }

    /** Writes a data provider's entry of the data file; a delimiter inside a value is doubled. */
    public static void writeCSV(JSONObject dp, int maxRows, String columnSeparator, String stringDelimiter, String lineSeparator, String charset, OutputStream out) throws IOException {
        List<JSONArray> lines = new ArrayList<>();
        lines.add(dp.getJSONArray("columns"));
        JSONArray rows = dp.getJSONArray("rows");
        for (int i = 0; i < rows.length() && (maxRows < 0 || i < maxRows); i++) lines.add(rows.getJSONArray(i));
        StringBuilder csv = new StringBuilder();
        for (JSONArray line : lines) {
            for (int i = 0; i < line.length(); i++) {
                String value = stringDelimiter.isEmpty() ? line.getString(i) : line.getString(i).replace(stringDelimiter, stringDelimiter + stringDelimiter);
                csv.append(i > 0 ? columnSeparator : "").append(stringDelimiter).append(value).append(stringDelimiter);
            }
            csv.append(lineSeparator);
        }
        out.write(csv.toString().getBytes(charset));
    }
}
