// Stand-in of the platform: the InfoStore, answering simple "SELECT ... FROM <table> WHERE A = x AND B = 'y'" queries from the data file.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.plugin.desktop.user.IUser;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class IInfoStore {
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*(?:'([^']*)'|(-?\\d+))");
    private final IEnterpriseSession session;

    public IInfoStore(IEnterpriseSession session) {
        this.session = session;
    }

    /**
     * Each name = value pair after WHERE must hold, whatever joins the pairs, and every property
     * is returned. Unlike the platform's CMS query language, this stub evaluates no OR, IN, LIKE
     * or ordering.
     */
    public IInfoObjects query(String query) throws SDKException {
        String upper = query.toUpperCase();
        int where = upper.indexOf(" WHERE ");
        List<JSONObject> candidates = new ArrayList<>();
        if (upper.contains("CI_SYSTEMOBJECTS")) {
            for (JSONObject u : PlatformData.list("users")) candidates.add(new JSONObject().put("SI_ID", u.getInt("id")).put("SI_CUID", u.getString("cuid")).put("SI_NAME", u.getString("name")).put("SI_KIND", "User"));
        } else if (upper.contains("CI_APPOBJECTS")) {
            candidates.addAll(PlatformData.list("appObjects"));
        } else if (upper.contains("CI_INFOOBJECTS")) {
            candidates.addAll(PlatformData.list("folders"));
            candidates.addAll(PlatformData.list("documents"));
        } else {
            throw new SDKException("Unknown table in query: " + query);
        }
        List<IInfoObject> result = new ArrayList<>();
        for (JSONObject o : candidates) {
            boolean match = true;
            Matcher m = CONDITION.matcher(where < 0 ? "" : query.substring(where));
            while (m.find()) {
                String expected = m.group(2) != null ? m.group(2) : m.group(3);
                match &= expected.equals(String.valueOf(o.opt(m.group(1).toUpperCase())));
            }
            if (match) result.add("User".equals(o.optString("SI_KIND")) ? new IUser(o, session) : new IInfoObject(o, session));
        }
        return new IInfoObjects(result);
    }
}
