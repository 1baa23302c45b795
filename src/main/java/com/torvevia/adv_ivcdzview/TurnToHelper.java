/*
 * Turns a visualization feed and the slice-and-dice elements bound to it into a JSON object for
 * the client, and finds those elements by zone ID. getSndElts returns the element list of one
 * zone, and getFeedJson takes such a list together with the feed. getFeedJson writes the feed's
 * limits and flags, then adds one entry per element, in list order, under "exps". Each entry's
 * shape depends on the element's expression: the measure-names-as-dimension marker, a single
 * dictionary expression, or any other formula shown by its display text.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.engine.format.IFormatNumber;
import com.torvevia.rebean.wi.model.expression.IFormulaExpression;
import com.torvevia.rebean.wi.model.reportspec.IRSReportStructure;
import com.torvevia.rebean.wi.model.reportspec.visualization.IFeed;
import com.torvevia.rebean.wi.services.IFormulaService;
import com.torvevia.rebean.wi.services.IVisualizationService;
import com.torvevia.rebean.wi.toolbox.model.ElementProperty;
import com.torvevia.rebean.wi.toolbox.model.ISliceNDice;
import com.torvevia.rebean.wi.toolbox.model.ISliceNDiceElement;
import com.torvevia.rebean.wi.toolbox.model.SliceNDiceZoneType;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.dictionary.DictionaryExpression;
import com.sap.webi.client.toolkit.reporting.ReportDictionaryHelper;
import com.sap.webi.client.toolkit.services.ServicesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TurnToHelper {

    /**
     * Both services are fetched from ServicesHelper on each call, so the class keeps no state. The
     * structure is used only to fetch the report's measure-names-as-dimension expression for
     * comparison.
     */
    public JSONObject getFeedJson(IFeed feed, List<ISliceNDiceElement> sndElts, IContext coreContext, IRSReportStructure structure)throws JSONException{
        IFormulaService formulaService = ServicesHelper.getFormulaService();
        IVisualizationService vService= ServicesHelper.getVisualizationService();
        DictionaryExpression bExp;
        JSONObject feedJS = new JSONObject(); 
        feedJS.put("id", feed.getID());
        feedJS.put("name", feed.getName());
        feedJS.put("qualif", feed.getExpressionQualification().toString());
        feedJS.put("min", feed.getMinExpressions());
        feedJS.put("max", feed.getMaxExpressions());
        feedJS.put("optional", feed.isOptional());
        feedJS.put("mnd", feed.acceptMeasureNamesAsDimension());

        JSONArray expJS = new JSONArray();
        IFormulaExpression measureNamesAsDimension = vService.getMeasureNamesAsDimension(structure);
        for (ISliceNDiceElement sndElt : sndElts) {
            JSONObject expElementJS = new JSONObject();
            expElementJS.put("sndId", sndElt.getID());
            // Every element's expression is cast to IFormulaExpression, so an element with any
            // other expression type raises ClassCastException and aborts the whole feed.
            IFormulaExpression sndElementFormulaExpression = (IFormulaExpression)sndElt.getExpression();
            // An element equal to the measure-names expression gets only sndId, expId "MND" and
            // hidden false, with no name, type, label or format.
            if (sndElementFormulaExpression.equals(measureNamesAsDimension)) {
                expElementJS.put("expId", "MND");
                expElementJS.put("hidden", false);
            } else {
                IFormulaExpression ex = (IFormulaExpression)sndElt.getExpression();
                bExp = ex.getSingleExpression();
                // When getSingleExpression returns a dictionary expression, its ID, name, kind,
                // type and geo and time-level flags are written. When it returns null, the
                // formula's display text becomes the name and no expId is written.
                if (bExp != null) {
                    expElementJS.put("expId", bExp.getID());
                    expElementJS.put("name", bExp.getName());
                    expElementJS.put("kind", ViewerTools.getWomKindEnum(bExp.getQualification()));
                    expElementJS.put("dataType", bExp.getType().name());
                    expElementJS.put("geo", bExp.isGeo());
                    expElementJS.put("isTimeLevel", ReportDictionaryHelper.isTimeLevel(bExp));
                } else {
                    expElementJS.put("name", formulaService.getFormulaDisplayText(coreContext, ex));
                    expElementJS.put("kind", ViewerTools.getWomKindEnum(ex.getQualification()));
                    // A formula with no type gets an empty dataType string rather than no key.
                    expElementJS.put("dataType", ex.getType() != null ? ex.getType().name() : "");
                }
                expElementJS.put("hidden",sndElt.getBooleanProperty(ElementProperty.HIDDEN));
                String customLabelString = ""; // An expression may have custom labels
                IFormulaExpression labelFormula = (IFormulaExpression)sndElt.getTitleExpression();              
                // Without a title expression customLabel stays the empty string, so every non-MND
                // entry carries the key.
                if (labelFormula != null) {
                    customLabelString = formulaService.getFormulaDisplayText(coreContext, labelFormula);
                }
                expElementJS.put("customLabel", customLabelString);
                IFormatNumber formatNumber = sndElt.getFormatNumber();
                String pattern = ""; // An expression may have numeric formating etc...
                // formatNumber likewise falls back to an empty string when the element has no
                // number format.
                if (null != formatNumber) {
                        pattern = formatNumber.getToken();
                }
                expElementJS.put("formatNumber", pattern);
            }
            expJS.put(expElementJS);
        }
        feedJS.put("exps", expJS);
        return feedJS;        
    }    

    // Returns the elements of the first zone whose type ID matches zid
    public List<ISliceNDiceElement> getSndElts(String zid,Set<SliceNDiceZoneType> zoneTypes, ISliceNDice sndSlice) {
        List<ISliceNDiceElement> sndElts = new ArrayList<ISliceNDiceElement>();

        for (SliceNDiceZoneType zType : zoneTypes) {
            if (zType.getID().equals(zid)) {
                sndElts = sndSlice.getZone(zType).getElements();
                break;
            }
        }
        return sndElts;
    }    
}
