// Stand-in of the platform: finds the client actions of the data file that a viewer offers for an object.
package com.torvevia.webutil.clientaction.query;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.torvevia.sdk.plugin.desktop.clientaction.IClientActionCore;
import java.util.EnumMap;
import java.util.Map;
import org.json.JSONObject;

public class ActionQueryHelper {
    public enum ViewerActionType { SEND_TO_INBOX, SEND_TO_EMAIL, SEND_TO_FTP, HISTORY }

    /** The actions whose viewers include the asked viewer kind and whose object kinds include the object's kind, by action type. */
    public static Map<ViewerActionType, IClientActionCore> getObjectViewerActions(int objectId, String viewerKind, IEnterpriseSession session) throws Exception {
        IInfoObjects objects = ((IInfoStore) session.getService("InfoStore")).query("SELECT SI_KIND FROM CI_INFOOBJECTS WHERE SI_ID = " + objectId);
        if (objects.isEmpty()) throw new IllegalArgumentException("No object with the id " + objectId);
        Map<ViewerActionType, IClientActionCore> actions = new EnumMap<>(ViewerActionType.class);
        for (JSONObject a : PlatformData.list("clientActions"))
            if (a.getJSONArray("viewers").toList().contains(viewerKind) && a.getJSONArray("kinds").toList().contains(objects.get(0).getKind()))
                actions.put(ViewerActionType.valueOf(a.getString("type")), new IClientActionCore(a));
        return actions;
    }
}
