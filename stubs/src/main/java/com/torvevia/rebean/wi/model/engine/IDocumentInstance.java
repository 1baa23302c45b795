// Stand-in of the platform: an open instance of a document of the data file, with its properties and options.
package com.torvevia.rebean.wi.model.engine;

import com.sap.sl.workspace.Workspace;
import com.torvevia.rebean.wi.model.viewing.drill.IReportDrillState;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

public class IDocumentInstance {
    private final JSONObject document;
    private final int serial;
    private final Properties properties = new Properties();
    private final Properties runtimeOptions = new Properties();
    private final Locale locale;
    private Workspace workspace;
    private final Map<String, IReportDrillState> drillStates = new LinkedHashMap<>();

    public IDocumentInstance(JSONObject document, int serial, String localeOverride) {
        this.document = document;
        this.serial = serial;
        JSONObject props = document.optJSONObject("properties");
        if (props != null) for (String key : props.keySet()) properties.setProperty(key, props.getString(key));
        properties.setProperty("name", document.getString("SI_NAME"));
        properties.setProperty("docrepoid", String.valueOf(document.getInt("SI_ID")));
        properties.setProperty("cuid", document.getString("SI_CUID"));
        String tag = localeOverride != null ? localeOverride : properties.getProperty("locale", "en_US");
        locale = Locale.forLanguageTag(tag.replace('_', '-'));
    }

    public JSONObject getDocument() { return document; }

    public int getSerial() { return serial; }

    public Properties getProperties() { return properties; }

    public Properties getRuntimeOptions() { return runtimeOptions; }

    public Locale getLocale() { return locale; }

    public Workspace getWorkspace() { return workspace; }

    public void setWorkspace(Workspace workspace) { this.workspace = workspace; }

    public List<JSONObject> getReports() {
        List<JSONObject> reports = new ArrayList<>();
        for (int i = 0; i < document.getJSONArray("reports").length(); i++) reports.add(document.getJSONArray("reports").getJSONObject(i));
        return reports;
    }

    public Map<String, IReportDrillState> getDrillStates() { return drillStates; }
}
