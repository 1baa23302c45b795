// Stand-in of the platform: the freeze-header service; reads the frozen headers saved with a document's reports in the data file.
package com.torvevia.rebean.wi.toolbox.services;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.toolbox.model.IFreezeHeaderInfo;
import com.torvevia.sdk.core.context.IContext;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class IFreezeHeaderService {
    public List<IFreezeHeaderInfo> getFreezeHeaderInfos(IContext context, IDocumentInstance document, int reportIndex) {
        JSONArray saved = document.getDocument().getJSONArray("reports").getJSONObject(reportIndex).optJSONArray("freezeHeaders");
        List<IFreezeHeaderInfo> infos = new ArrayList<>();
        for (int i = 0; saved != null && i < saved.length(); i++) {
            JSONObject f = saved.getJSONObject(i);
            infos.add(new IFreezeHeaderInfo(f.getString("block"), f.getInt("rows"), f.getInt("columns")));
        }
        return infos;
    }
}
