// Stand-in of the platform: com.sap.json's JSON object, handing the work on to org.json.
package com.sap.json;

public class JSONObject extends org.json.JSONObject {
    public JSONObject() { super(); }

    public JSONObject(String source) { super(source); }

    /** Turns a nested org.json value into this package's type, in place, so that changes to it are kept. */
    static Object toSap(Object value) {
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) return new JSONObject(value.toString());
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) return new JSONArray(value.toString());
        return value;
    }

    @Override
    public Object opt(String key) {
        Object value = super.opt(key);
        Object wrapped = toSap(value);
        if (wrapped != value) super.put(key, wrapped);
        return wrapped;
    }

    @Override
    public Object get(String key) {
        try {
            super.get(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return opt(key);
    }

    @Override
    public JSONObject getJSONObject(String key) { return (JSONObject) get(key); }

    @Override
    public JSONObject optJSONObject(String key) { return opt(key) instanceof JSONObject ? (JSONObject) opt(key) : null; }

    @Override
    public JSONArray getJSONArray(String key) { return (JSONArray) get(key); }

    @Override
    public JSONArray optJSONArray(String key) { return opt(key) instanceof JSONArray ? (JSONArray) opt(key) : null; }
}
