// Stand-in of the platform: the report map of an open document (its reports of the data file).
package com.torvevia.rebean.wi.services;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.IReportNode;
import com.torvevia.sdk.core.context.IContext;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class IReportMapService {
    public List<IReportNode> getReportMap(IContext context, IDocumentInstance document) {
        List<IReportNode> map = new ArrayList<>();
        for (JSONObject report : document.getReports()) map.add(new IReportNode(report));
        return map;
    }
}
