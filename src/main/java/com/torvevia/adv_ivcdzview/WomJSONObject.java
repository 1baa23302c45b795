/*
 * Extends JSONObject with overloads and helpers that write report formatting values. Colors become
 * "r,g,b" strings, colors with alpha and fonts become nested objects, and backgrounds and a few
 * identifiers get fixed keys. A missing color and a non-color fill are written as different
 * negative triples, so a reader can tell both apart from real colors.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.reportspec.FillType;
import com.torvevia.rebean.wi.model.reportspec.IBackground;
import com.torvevia.rebean.wi.model.reportspec.IColorBackground;
import com.torvevia.rebean.wi.model.reportspec.IFont;
import com.torvevia.rebean.wi.model.reportspec.RGBColor;
import com.torvevia.rebean.wi.model.reportspec.visualization.RGBAColor;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.dictionary.DictionaryExpression;
import com.sap.sl.dictionary.MeasureExpression;

public class WomJSONObject extends JSONObject {

    //The put method is overloaded to deal with the color object
    public void put(String key, RGBColor color) throws JSONException {
        if (null != color) {
            // Red 255, green 0, blue 0 becomes "255,0,0"; a null color becomes "-1,-1,-1".
            this.put(key, "" + color.getRed() + "," + color.getGreen() + "," + color.getBlue());
        } else {
            this.put(key, "-1,-1,-1");
        }
    }

    //put a RGBAColor object
    public void put(String key, RGBAColor color) throws JSONException {
        if (null != color) {
            WomJSONObject co = new WomJSONObject();
            // The cast selects the RGBColor overload, so "rgb" holds the comma string. Alpha is
            // divided by 2.55 and rounded, so 255 gives 100 and 128 gives 50.
            co.put("rgb", (RGBColor) color);
            co.put("al", Math.round(color.getAlpha() / 2.55f));
            this.put(key, co);
        } else {
            // A null RGBA color yields the plain string, not a nested object.
            this.put(key, "-1,-1,-1");
        }
    }

    public void bgColor(IBackground bg) throws JSONException {
        if (bg.getFillType() == FillType.COLOR) {
            IColorBackground cbg = (IColorBackground) bg;
            this.put("bgColor", (RGBColor) cbg.getColor());
        } else {
            // Any fill other than COLOR gives "-2,-2,-2", distinct from the "-1,-1,-1" of a COLOR
            // fill whose color is null.
            this.put("bgColor", "-2,-2,-2");
        }
    }

    //Specific method to manage font
    public void put(String key, IFont wfont) throws JSONException {
        // The font color is written on this object as "fgColor", not inside the nested font, and a
        // null font throws before anything is written.
        this.put("fgColor", (RGBColor) wfont.getColor());
        WomJSONObject font = new WomJSONObject();
        font.put("name", wfont.getFace());
        font.put("size", wfont.getSize());
        font.put("bold", wfont.isBold());
        font.put("italic", wfont.isItalic());
        font.put("under", wfont.isUnderline());
        font.put("strike", wfont.isStrike());
        this.put(key, font);
    }

    public void font(IFont font) throws JSONException {
        this.put("font", font);
    }

    public void bid(String bid) throws JSONException {
        this.put("bid", bid);
    }

    public void className(String cln) throws JSONException {
        this.put("className", cln);
    }

    public void layering(String str) throws JSONException {
        this.put("layering", str);
    }

    /**
     * The number is stored in string form, so 42 becomes "42".
     */
    public void bid(int bid) throws JSONException {
        bid("" + bid);
    }

    public void aggregateFunction(DictionaryExpression ex) throws JSONException {
        // Only measure expressions are accepted; any other dictionary expression raises
        // ClassCastException.
        MeasureExpression mex = (MeasureExpression)ex;
        this.put("aggregateFct", mex.getAggregationFunction().name());

    }

}
