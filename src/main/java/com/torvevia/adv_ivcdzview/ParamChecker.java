/*
 * Checks parameter values against per-key regular expressions supplied in a map, logging and
 * throwing when a value does not match. The public pattern constants are ready-made entries for
 * such a map.
 */
package com.torvevia.adv_ivcdzview;

import java.util.HashMap;

public class ParamChecker
{
    private DHTMLLogger _logger = Utils.getLogger("com.torvevia.adv_ivcdzview.ParamsChecker");
    /**
     * Maps parameter names to pattern strings; the reference is stored as given and read on each
     * verify call.
     */
    private HashMap mapInfos;

    final static public String regIntPos = "\\d*";
    final static public String regInt = "-?\\d*";
    final static public String regBool = "true|false";
    final static public String regYesNo = "yes|no";
    final static public String regAlpha = "[a-zA-Z]*";
    final static public String regAlphanum = "[\\p{Alnum}]*";
    final static public String regAlphanumEx = "[\\p{Alnum}-_]*";
    final static public String regDouble = "-?[\\d.Ee-]*";
    final static public String regNumPlusComma = "[\\d,]*";
    final static public String regNumPlusNaN  = "\\d*|NaN";
    /**
     * Accepts a two-letter code alone, or followed by an underscore and two more letters, e.g. en
     * or en_US.
     */
    final static public String regLangValidator = "[a-zA-Z]{2}|[a-zA-Z]{2}_[a-zA-Z]{2}";
    final static public String regAlphaNumPlusCommaSemCol = "[\\p{Alnum},;]*";
    final static public String regCSVColSeparator =  ".?|Tab";
    final static public String regChar   = ".?";
    /**
     * Accepts digits or one of the four navigation words, e.g. 12 or next.
     */
    final static public String regPageNav = "\\d*|first|previous|next|last";
    final static public String regSafeParam = "[^<>\"'%;()&+]*";
    final static public String regAlphanumDot = "[\\p{Alnum}.]*";
    final static public String regColor = "[\\d,-]*";

    public ParamChecker(HashMap mapInfos)
    {
    	this.mapInfos = mapInfos;
    }

    /**
     * Null or empty values pass without a check, and so do keys that have no pattern or an empty
     * one. String.matches requires the whole value to match, so with regIntPos the value 42 passes
     * and -3 throws an Exception whose message names the key with its quotes escaped.
     */
    public void verify(String key, String value) throws Exception
    {
        String msg, regExp;

        if(value != null && !value.equals("")) {
            regExp = (String) mapInfos.get(key);
            if(regExp != null && !regExp.equals("")) {
                if(!value.matches(regExp)) {
                    _logger.error("SECURITY ERROR: WRONG PARAM for key=" + key + ", value=" + value);
                    msg = ViewerTools.replace("Internal Error: the value of parameter %PARAMETER% is invalid.",
                                              "%PARAMETER%",
                                              ViewerTools.escapeQuotes(key),
                                              false);
                    throw(new Exception(msg));
                }
                _logger.info("Verify is OK for key=" + key + ", value=" + value);
            }
        }
    }
}
