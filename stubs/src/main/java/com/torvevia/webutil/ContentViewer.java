// Stand-in of the platform: sends the content of a document of the repository (by its ID) to a signed-on user: the PDF of the whole document.
package com.torvevia.webutil;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.sap.webi.client.toolkit.services.ServicesHelper;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.model.viewing.IDocumentOutput;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputProperties;
import com.torvevia.rebean.wi.model.viewing.IReportEngineOutputSourceFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class ContentViewer {
    public static void view(String docId, HttpServletRequest request, HttpServletResponse response, IEnterpriseSession session) throws Exception {
        JSONObject document = PlatformData.document(Integer.parseInt(docId));
        if (session == null || document == null) throw new IllegalArgumentException("The document " + docId + " cannot be viewed");
        IReportEngineOutputProperties properties = new IReportEngineOutputProperties();
        properties.put("output.selected", "pdf");
        IDocumentOutput output = ServicesHelper.getReportEngineOutputService().getDocumentOutput(null, new IDocumentInstance(document, 0, null), new IReportEngineOutputSourceFactory().createDocumentOutputSource(), properties, false);
        response.setContentType(output.getMimeType());
        response.setContentLength((int) output.getLength());
        output.getInputStream().transferTo(response.getOutputStream());
    }
}
