// Stand-in of the platform: the report engine's drill service; an open document starts with the drill filters saved with its data providers in the data file.
package com.torvevia.rebean.wi.services;

import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.drill.IDrillElement;
import com.torvevia.sdk.core.context.IContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class IReportEngineDrillService {
    private final Map<IDocumentInstance, Map<String, List<IDrillElement>>> filters = new WeakHashMap<>();

    private Map<String, List<IDrillElement>> filtersOf(IDocumentInstance document) {
        return filters.computeIfAbsent(document, d -> {
            Map<String, List<IDrillElement>> byProvider = new HashMap<>();
            for (Object o : d.getDocument().getJSONArray("dataProviders")) {
                JSONArray saved = ((JSONObject) o).optJSONArray("drillFilters");
                List<IDrillElement> list = new ArrayList<>();
                for (int i = 0; saved != null && i < saved.length(); i++) list.add(new IDrillElement(saved.getJSONObject(i).getString("object"), saved.getJSONObject(i).getString("value")));
                byProvider.put(((JSONObject) o).getString("name"), list);
            }
            return byProvider;
        });
    }

    public synchronized List<IDrillElement> getDrillFilters(IContext context, IDocumentInstance document, String dataProviderName) {
        List<IDrillElement> list = filtersOf(document).get(dataProviderName);
        if (list == null) throw new IllegalArgumentException("No data provider " + dataProviderName);
        return new ArrayList<>(list);
    }

    /** Ends the drill mode of a report of the document. */
    public void endDrill(IContext context, IDocumentInstance document, String reportId) {
        if (document.getDrillStates().containsKey(reportId)) document.getDrillStates().get(reportId).setInDrillMode(false);
    }

    /** Drops the drill filters on an object or a value that the data provider's rows no longer hold. */
    public synchronized void checkFiltersIntegrity(IContext context, IDocumentInstance document) {
        for (Object o : document.getDocument().getJSONArray("dataProviders")) {
            JSONObject dp = (JSONObject) o;
            List<Object> columns = dp.getJSONArray("columns").toList();
            filtersOf(document).get(dp.getString("name")).removeIf(f -> {
                int column = columns.indexOf(f.getObjectName());
                for (int i = 0; column >= 0 && i < dp.getJSONArray("rows").length(); i++)
                    if (dp.getJSONArray("rows").getJSONArray(i).getString(column).equals(f.getValue())) return false;
                return true;
            });
        }
    }
}
