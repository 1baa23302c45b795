/*
 * Provides stateless helpers for building script text, HTML and URLs. They map report object
 * qualifications and data types to script constant names, form session attribute keys, and
 * percent-encode text as UTF-8. They also edit query strings, escape text for HTML or quoted
 * script literals, and encode or parse small index and list formats. The only shared state is the
 * set of bytes left unencoded: the static block fills it once and URLEncodeUTF8 reads it.
 * Query-string editing goes through split and join, and encodeURIComponent chains URLEncodeUTF8
 * with replace.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.ObjectQualification;
import com.torvevia.rebean.wi.ObjectType;
import com.torvevia.rebean.wi.UnitType;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewerTools {

    /**
     * Evaluates to "CDZ.InstanceManager" through the one-argument key helper.
     */
    public static final String SessionInstanceManager = getSessionVariableKey("InstanceManager");
    public static final String SessionEnterprise = "EnterpriseSession";

    /**
     * Holds the byte values 0-255 that URLEncodeUTF8 copies unchanged: ASCII letters, digits,
     * space and the characters - _ . *.
     */
    static BitSet dontNeedEncoding;
    /**
     * Equals 32; subtracting it turns the lowercase hex letters returned by Character.forDigit
     * into uppercase.
     */
    static final int caseDiff = (('a' - 'A'));

    static {
        dontNeedEncoding = new BitSet(256);

        for (int i = 'a'; i <= 'z'; i++)
            dontNeedEncoding.set(i);

        for (int i = 'A'; i <= 'Z'; i++)
            dontNeedEncoding.set(i);

        for (int i = '0'; i <= '9'; i++)
            dontNeedEncoding.set(i);

        dontNeedEncoding.set(' ');
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');

    }

    /**
     * Maps the qualification's numeric value 0 to 6 to a script constant name; any other value
     * gives an empty string, which then appears as nothing in the generated script.
     */
    public static String getWomType(ObjectQualification objQual) {
        switch (objQual.value()) {
            case 0:
                return "_cls";
            case 1:
                return "_fil";
            case 2:
                return "_dim";
            case 3:
                return "_dtl";
            case 4:
                return "_msr";
            case 5:
                return "_hchy";
            case 6:
                return "_linkDim";
            default:
                return "";
        }
    }

    /**
     * DATE and NUMERIC have their own names; TEXT and every other type, null included, fall back
     * to _txt.
     */
    public static String getWomDataType(ObjectType objType) {
        if (objType == ObjectType.DATE)
            return "_date";
        if (objType == ObjectType.NUMERIC)
            return "_num";
        if (objType == ObjectType.TEXT)
            return "_txt";
        return "_txt";
    }

    /**
     * All session keys carry the CDZ. prefix; the two-argument form inserts the app kind, e.g.
     * "webi" and "SessionContext" give "CDZ.webi.SessionContext".
     */
    public static String getSessionVariableKey(String key) {
        return "CDZ." + key;
    }

    public static String getSessionVariableKey(String appKind, String key) {
        return getSessionVariableKey(appKind + "." + key);
    }

    public static String getAppKind(HttpServletRequest request) {
        String appKind = request.getParameter("appKind");
        // A missing or empty appKind parameter defaults to webi.
        return (appKind == null || appKind.equals("")) ? "webi" : appKind;
    }

    public static String getSessionContextVariable(HttpServletRequest request) {
        return getSessionVariableKey(getAppKind(request), "SessionContext");
    }

    public static String getGlobalContextVariable(HttpServletRequest request) {
        return getSessionVariableKey(getAppKind(request), "GlobalContext");
    }

    public static void setFileAttachmentHeader(HttpServletResponse response, HttpServletRequest request, String name, String ext) {
        // The encoded name goes into both the plain filename and the UTF-8 filename* parameter;
        // because a double quote is percent-encoded as %22, the value cannot end the quoted
        // filename early.
        String fileName = encodeURIComponent(name + ext);
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"; filename*=UTF-8''" + fileName);
    }

    public static Locale convStrToLocale(String str) {
        // Underscores become hyphens so forms like en_US parse as the language tag en-US.
        return Locale.forLanguageTag(str.replace('_', '-'));
    }

    public static String encodeURIComponent(String s) {
        // URLEncodeUTF8 emits '+' only for spaces, because a literal plus is encoded as %2B, so
        // swapping every '+' for %20 affects spaces only; e.g. "a b+c" gives "a%20b%2Bc".
        return replace(URLEncodeUTF8(s), "+", "%20", true);
    }

    public static String URLEncodeUTF8(String s) {
        String str = null;
        try {
            // Works byte by byte on the UTF-8 form, so a non-ASCII character becomes several
            // escapes, e.g. é becomes %C3%A9; the buffer is sized for the worst case of three
            // output characters per byte.
            byte[] tb = s.getBytes("UTF-8");
            StringBuffer sb = new StringBuffer(tb.length * 3);
            for (int i = 0; i < tb.length; i++) {
                int curChar = tb[i];

                // Java bytes are signed, so values above 127 arrive negative and are shifted into
                // 0-255 before the bit set lookup.
                if (curChar < 0)
                    curChar += 256;

                if (dontNeedEncoding.get(curChar)) {
                    if (curChar == ' ')
                        curChar = '+';

                    sb.append((char) curChar);
                    continue;
                }
                sb.append('%');
                // The high nibble comes first; masking the shifted signed byte to four bits keeps
                // the sign from leaking into the digit.
                char ch1 = Character.forDigit((tb[i] >> 4) & 0xF, 16);
                if (Character.isLetter(ch1))
                    ch1 -= caseDiff;

                sb.append(ch1);

                char ch2 = Character.forDigit(tb[i] & 0xF, 16);
                if (Character.isLetter(ch2))
                    ch2 -= caseDiff;
                sb.append(ch2);
            }
            str = sb.toString();
        } catch (UnsupportedEncodingException e) {
            System.out.println("UnsupportedEncodingException on " + s);
            // Reached only if the platform lacks UTF-8; URLEncoder.encode then uses the default
            // charset.
            str = URLEncoder.encode(s);
        }
        return str;

    }

    /**
     * Replaces the value of the first pair that starts with name= and returns the string unchanged
     * when no pair matches, so a missing parameter is not appended; e.g. ("a=1&b=2", "b", "9")
     * gives "a=1&b=9".
     */
    public static String updateQueryParameter(String querystring, String name, String value) {
        String nameplusequal;
        String modstring = querystring;
        if (null != modstring) {
            nameplusequal = name + "=";
            String[] parts = split(modstring, "&");

            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith(nameplusequal)) {
                    parts[i] = nameplusequal + value;
                    modstring = join(parts, "&");
                    break;
                }
            }
        }
        return modstring;

    }

    public static String updateQueryParameter(String querystring, String name, String value, boolean fullpath) {
        String modstring = querystring;
        if (null != modstring) {
            if (fullpath) {
                String path = "";
                // Everything up to and including the first '?' is kept as a path prefix; without a
                // '?' the whole string is treated as the query.
                int i = modstring.indexOf("?");
                if (i >= 0) {
                    path = modstring.substring(0, i + 1);
                    modstring = modstring.substring(i + 1);
                }
                path += updateQueryParameter(modstring, name, value);
                modstring = path;
            } else {
                modstring = updateQueryParameter(modstring, name, value);
            }
        }
        return modstring;
    }

    public static String removeQueryParameter(String querystring, String name) {
        String nameplusequal;
        String modstring = querystring;
        if (null != modstring) {
            nameplusequal = name + "=";
            // The first matching pair is blanked, then the parts are rejoined while every empty
            // part is skipped, which also drops empty segments such as the one in "a=1&&c=3"; e.g.
            // removing b from "a=1&b=2&c=3" gives "a=1&c=3".
            String[] parts = split(modstring, "&");

            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith(nameplusequal)) {
                    parts[i] = "";
                    break;
                }
            }
            modstring = "";
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals(""))
                    if (modstring.equals(""))
                        modstring = parts[i];
                    else
                        modstring += "&" + parts[i];
            }
        }
        return modstring;

    }

    public static String removeQueryParameter(String querystring, String name, boolean fullpath) {
        String modstring = querystring;
        if (null != modstring) {
            if (fullpath) {
                String path = "";
                int i = modstring.indexOf("?");
                if (i >= 0) {
                    path = modstring.substring(0, i + 1);
                    modstring = modstring.substring(i + 1);
                }
                path += removeQueryParameter(modstring, name);
                modstring = path;
            } else {
                modstring = removeQueryParameter(modstring, name);
            }
        }
        return modstring;
    }

    /**
     * Escapes the four markup characters for HTML and turns each space into &nbsp;; null is
     * returned as null, while the other escapers here return an empty string for null.
     */
    public static String convStr(String str) {
        if (null == str)
            return str;
        final int len = str.length();
        StringBuffer res = new StringBuffer("");
        char c;
        for (int i = 0; i < len; i++) {

            c = str.charAt(i);
            switch (c) {
                case '<':
                    res.append("&lt;");
                    break;
                case '>':
                    res.append("&gt;");
                    break;
                case '"':
                    res.append("&quot;");
                    break;
                case '&':
                    res.append("&amp;");
                    break;
                case ' ':
                    res.append("&nbsp;");
                    break;
                default:
                    res.append(c);
                    break;
            }
        }
        return res.toString();
    }

    /**
     * Returns the text with every '+' replaced by '_'; str must not be null.
     */
    public static String convertCharacter(String str) {
        char toReplace = '+';
        char replacement = '_';
        while ((str.indexOf(toReplace)) != -1)
            str = str.replace(toReplace, replacement);
        return str;
    }

    /**
     * Replaces only double quotes, with &quot;; null gives an empty string.
     */
    public static String convQuotes(String str) {
        if (null == str)
            return "";
        final int len = str.length();
        StringBuffer res = new StringBuffer("");
        char c;
        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            if (c == '"') {
                res.append("&quot;");
            } else {
                res.append(c);
            }
        }
        return res.toString();
    }

    public static String escapeQuotes(final String raw) {
        if (raw == null)
            return "";

        // The extra capacity allows about one escape per ten characters before the buffer must
        // grow.
        StringBuffer buf = new StringBuffer(raw.length() + raw.length() / 10);

        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);

            switch (ch) {
                case '\'':
                case '"':
                case '\\':
                    buf.append("\\" + ch);
                    break;
                case '\r':
                    // discard \r and replace with nothing.
                    break;
                case '\n':
                    buf.append("\\n");
                    break;
                case '<':
                    buf.append("\\u003C");
                    break;
                case '>':
                    buf.append("\\u003E");
                    break;
                default:
                    buf.append(ch);
                    break;
            }
        }
        return buf.toString();
    }

    /**
     * Writes each double quote twice, e.g. say "hi" becomes say ""hi""; null gives an empty
     * string.
     */
    public static String doubleQuotes(String str) {
        if (null == str)
            return "";
        final int len = str.length();
        StringBuffer res = new StringBuffer("");
        char c;
        for (int i = 0; i < len; i++) {

            c = str.charAt(i);
            if (c == '"')
                res.append('"');
            res.append(c);
        }
        return res.toString();
    }

    /**
     * Parses a bracketed, comma-separated list. The first and last characters are skipped, commas
     * split items only at bracket depth zero, and nested bracketed items are kept verbatim with
     * their brackets and commas; e.g. "[a,b$4c,[x,y]]" gives a, then b,c, then [x,y].
     */
    public static String[] convertStringToArray(String str) {

        List<String> v = new ArrayList<String>();
        int state = 0;
        final int len = str.length();
        StringBuffer res = new StringBuffer();
        char c;

        // bypass the brackets
        for (int i = 1; i < len - 1; i++) {

            c = str.charAt(i);
            switch (c) {
                case '[':
                    state++;
                    res.append(c);
                    break;
                case ']':
                    state--;
                    res.append(c);
                    break;
                case ',':
                    if (state == 0) {
                        v.add(res.toString());
                        res = new StringBuffer();
                    } else {
                        res.append(c);
                    }
                    break;
                default:
                    if (state == 0) {
                        // At depth zero, $3, $4, $5 and $6 stand for $, comma, [ and ]; after any
                        // other character the $ is dropped and that character is kept.
                        if (c == '$') {
                            i++;
                            c = str.charAt(i);
                            switch (c) {
                                case '3':
                                    c = '$';
                                    break;
                                case '4':
                                    c = ',';
                                    break;
                                case '5':
                                    c = '[';
                                    break;
                                case '6':
                                    c = ']';
                                    break;
                            }
                        }
                    }
                    res.append(c);
                    break;
            }
        }

        // A trailing empty item is not added, so "[a,]" gives only a and "[]" gives an empty
        // array.
        if (res.length() > 0)
            v.add(res.toString());
        return v.toArray(new String[v.size()]);
    }

    /**
     * Replaces _, double quote, single quote, ; and $ with two-character $ codes; $ itself becomes
     * $3, so decodeIndex restores the original text exactly. null is returned as null.
     */
    public static String encodeIndex(String param) {
        if (param != null) {
            final int len = param.length();
            StringBuffer res = new StringBuffer(len * 2);
            for (int i = 0; i < len; i++) {
                char c = param.charAt(i);
                switch (c) {
                    case '_':
                        res.append("$4");
                        break;
                    case '"':
                        res.append("$5");
                        break;
                    case '\'':
                        res.append("$6");
                        break;
                    case ';':
                        res.append("$7");
                        break;
                    case '$':
                        res.append("$3");
                        break;
                    default:
                        res.append(c);
                        break;
                }
            }
            param = res.toString();
        }
        return param;
    }

    public static String decodeIndex(String param) {
        if (param != null) {
            char c;
            final int len = param.length();
            StringBuffer res = new StringBuffer(len);
            for (int i = 0; i < len; i++) {
                c = param.charAt(i);
                // A $ in the last position is copied as is; an unknown code such as $9 is kept as
                // those two characters.
                if (c == '$' && i < len - 1) {
                    c = param.charAt(++i);
                    switch (c) {
                        case '4':
                            res.append("_");
                            break;
                        case '5':
                            res.append("\"");
                            break;
                        case '6':
                            res.append("'");
                            break;
                        case '7':
                            res.append(";");
                            break;
                        case '3':
                            res.append("$");
                            break;
                        default:
                            res.append("$" + c);
                            break;

                    }
                } else {
                    res.append(c);
                }
            }
            param = res.toString();
        }
        return param;
    }

    /**
     * Reads the first three entries as red, green and blue; any negative component gives null, as
     * does a null array. Values above 255 make the Color constructor throw
     * IllegalArgumentException.
     */
    public static Color toColor(String[] toConvert) {
        Color res = null;
        if (toConvert != null) {
            int r = Integer.parseInt(toConvert[0]);
            int g = Integer.parseInt(toConvert[1]);
            int b = Integer.parseInt(toConvert[2]);
            if (r >= 0 && g >= 0 && b >= 0)
                res = new Color(r, g, b);
        }
        return res;
    }

    /**
     * Millimetre values are multiplied by ten, e.g. "2.5" gives 25.0; every other unit is returned
     * as parsed.
     */
    public static double toServerUnit(String param, UnitType type) {
        double dsize = Double.parseDouble(param);
        if (type == UnitType.MILLIMETER)
            dsize *= 10;
        return dsize;
    }

    /**
     * Works in two passes: the first counts delimiters to size the array at count plus one, and
     * the second fills it, so adjacent delimiters yield empty items; e.g. "a&&b" split on & gives
     * a, an empty item and b. A null string or delimiter gives an empty array.
     */
    public static String[] split(String s, String delimiter) {
        int count = 0;
        String[] list = new String[] {};
        if (s == null || delimiter == null) {
            return list;
        }

        String temp = s;
        String npos = "0";
        for (int i = 0; i >= 0;) {
            i = temp.indexOf(delimiter);
            if (i >= 0) {
                temp = temp.substring(i + 1);
                count++;
            }
        }
        count++;
        list = new String[count];
        temp = s;
        for (int i = 0; i >= 0;) {
            i = temp.indexOf(delimiter);
            if (i >= 0) {
                list[Integer.parseInt(npos)] = temp.substring(0, i);
                temp = temp.substring(i + 1);
                npos = String.valueOf(Integer.parseInt(npos) + 1);
            } else {
                list[Integer.parseInt(npos)] = temp;
            }
        }

        return list;

    }

    /**
     * Puts the delimiter only between items; a null or empty array gives an empty string.
     */
    public static String join(String[] list, String delimiter) {
        String res = "";
        if (null != list) {
            for (int i = 0; i < list.length; i++) {
                if (i == 0)
                    res = list[i];
                else
                    res += delimiter + list[i];
            }
        }
        return res;
    }

    /**
     * Scans left to right and resumes after the inserted text, so the replacement text is never
     * searched again; e.g. replacing + with %20 in a+b+c gives a%20b%20c. With replaceAll false
     * only the first match changes, and a null s is returned as null.
     */
    public static String replace(String s, String from, String to, boolean replaceAll) {

        if (null != s) {

            int pos = 0;
            int fromSize = from.length();
            String s1;
            String s2;

            for (int i = 0; i >= 0;) {
                pos = s.indexOf(from, i);
                i = pos;
                if (pos >= 0) {
                    s1 = s.substring(0, pos);
                    s2 = s.substring(pos + fromSize);

                    s = s1 + to + s2;

                    // for the next time
                    i = pos + to.length();

                    if (replaceAll == false) {
                        break;
                    }
                }
            }
        }
        return s;
    }

    /**
     * Orders like Double.compare: when neither < nor > holds, the raw bit patterns decide, so -0.0
     * sorts below 0.0, NaN sorts above every other value, and two NaNs compare equal.
     */
    public static int compare(double f1, double f2) {
        if (f1 < f2)
            return -1;
        else if (f1 > f2)
            return 1;
        long thisBits = Double.doubleToLongBits(f1);
        long anotherBits = Double.doubleToLongBits(f2);

        return (thisBits == anotherBits ? 0 : (thisBits < anotherBits ? -1 : 1));
    }

}
