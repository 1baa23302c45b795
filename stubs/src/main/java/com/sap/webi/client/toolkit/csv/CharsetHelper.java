// Stand-in of the platform: the charset a CSV is written in: the asked one when this Java has it, else UTF-8.
package com.sap.webi.client.toolkit.csv;

import java.nio.charset.Charset;

public class CharsetHelper {
    public static String getSupportedCharset(String charset) {
        try {
            return Charset.forName(charset).name();
        } catch (RuntimeException e) {
            return "UTF-8";
        }
    }
}
