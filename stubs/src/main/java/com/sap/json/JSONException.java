// Stand-in of the platform: com.sap.json's JSON exception, unchecked like org.json's.
package com.sap.json;

public class JSONException extends RuntimeException {
    public JSONException(String message) { super(message); }
}
