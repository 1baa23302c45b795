// Stand-in of the platform: the repository (CMS) content, loaded once from platform-data.json.
package com.crystaldecisions.sdk.occa.infostore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PlatformData {
    private static JSONObject data;

    private PlatformData() {
    }

    public static synchronized JSONObject get() {
        if (data == null) {
            try (InputStream in = PlatformData.class.getResourceAsStream("/platform-data.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read platform-data.json", e);
            }
        }
        return data;
    }

    public static List<JSONObject> list(String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = get().optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    public static JSONObject user(String name) {
        for (JSONObject u : list("users")) if (u.getString("name").equalsIgnoreCase(name)) return u;
        return null;
    }

    public static JSONObject document(int id) {
        for (JSONObject d : list("documents")) if (d.getInt("SI_ID") == id) return d;
        return null;
    }
}
