// Stand-in of the platform: reads and sets the properties and options of an open document.
package com.torvevia.rebean.wi.services;

import com.sap.sl.workspace.Workspace;
import com.sap.webi.client.toolkit.services.DSLServicesHelper;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import com.torvevia.rebean.wi.model.viewing.INavigationState;
import com.torvevia.rebean.wi.model.viewing.IReportState;
import com.torvevia.rebean.wi.model.viewing.drill.IDrillState;
import com.torvevia.rebean.wi.model.viewing.drill.IReportDrillState;
import com.torvevia.rebean.wi.model.viewing.tdc.ITrackDataState;
import com.torvevia.rebean.wi.model.viewing.tdc.ReferenceUpdateMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import org.json.JSONObject;

public class IDocumentInstanceService {
    public Properties getDocumentProperties(IContext context, IDocumentInstance document) {
        Properties copy = new Properties();
        copy.putAll(document.getProperties());
        return copy;
    }

    public void setDocumentProperties(IContext context, IDocumentInstance document, Properties properties) { document.getProperties().putAll(properties); }

    public void setDocumentRuntimeOptions(IContext context, IDocumentInstance document, Properties options) { document.getRuntimeOptions().putAll(options); }

    public Locale getDocumentLocale(IContext context, IDocumentInstance document) { return document.getLocale(); }

    /** The current page of a report, kept in the document's property currentpage.<report ID> (the first page by default). */
    public com.torvevia.rebean.wi.model.viewing.IReportNavigationState getReportNavigationState(IContext context, IDocumentInstance document, String reportID) {
        return new com.torvevia.rebean.wi.model.viewing.IReportNavigationState(Integer.parseInt(document.getProperties().getProperty("currentpage." + reportID, "0")));
    }

    public Workspace getWorkspace(IContext context, IDocumentInstance document) { return DSLServicesHelper.getWorkspace(context, document); }

    public String getAutoSaveDocumentId(IContext context, IDocumentInstance document) { return document.getProperties().getProperty("autosaveid", ""); }

    public INavigationState getNavigationState(IContext context, IDocumentInstance document) {
        return new INavigationState(document.getProperties().getProperty("selectedreport", document.getReports().get(0).getString("id")));
    }

    public List<IReportState> getReportState(IContext context, IDocumentInstance document) {
        List<IReportState> states = new ArrayList<>();
        for (JSONObject report : document.getReports()) states.add(new IReportState(report));
        return states;
    }

    public IDrillState getDrillState(IContext context, IDocumentInstance document) {
        for (JSONObject report : document.getReports()) document.getDrillStates().computeIfAbsent(report.getString("id"), id -> new IReportDrillState());
        return new IDrillState(document.getDrillStates());
    }

    public ITrackDataState getTrackDataState(IContext context, IDocumentInstance document) {
        return new ITrackDataState(ReferenceUpdateMode.valueOf(document.getProperties().getProperty("trackdatachanges", "DISABLED")));
    }
}
