// Stand-in of the platform: com.sap.json's JSON array, handing the work on to org.json.
package com.sap.json;

public class JSONArray extends org.json.JSONArray {
    public JSONArray() { super(); }

    public JSONArray(String source) { super(source); }

    @Override
    public Object opt(int index) {
        Object value = super.opt(index);
        Object wrapped = JSONObject.toSap(value);
        if (wrapped != value) super.put(index, wrapped);
        return wrapped;
    }

    @Override
    public Object get(int index) {
        try {
            super.get(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return opt(index);
    }

    @Override
    public JSONObject getJSONObject(int index) { return (JSONObject) get(index); }

    @Override
    public JSONObject optJSONObject(int index) { return opt(index) instanceof JSONObject ? (JSONObject) opt(index) : null; }

    @Override
    public JSONArray getJSONArray(int index) { return (JSONArray) get(index); }

    @Override
    public JSONArray optJSONArray(int index) { return opt(index) instanceof JSONArray ? (JSONArray) opt(index) : null; }
}
