/*
 * Builds a JSON object for a mapping-table tooltip from a source proxy, a target update or a
 * target element assessment. The constructor sets up a "sections" object, an "order" array and a
 * single section keyed "datas"; every row is appended to that section's data array. Each buildText
 * variant first adds headline rows (missing source, strategy, removal, thresholds, invalidity,
 * ambiguity) and then detail rows read from a TooltipInfo. Flags derived from the match, proximity
 * and validity results set each row's "mode" and decide when the source's value is attached under
 * "r". All calls append to the same object, so a second buildText on one instance adds to the rows
 * of the first.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.app.changesource.dsomapping.MappingStrategy.SuggestionStrategy;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.SourceTargetMatch;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.SourceTargetProximity;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.SourceTargetValidity;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.TargetElementAssessment;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.TargetReplacement;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.TargetUpdate;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.TargetValidationPolicy;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.datasource.DataSourceElement;

/**
 * Utility class to generate a JSON text to display in the mapping table.
 *
 * The generated object holds a "sections" object (each section having a
 * "text" and a "data" array of { "k", "v", "mode", "r" } entries) and an
 * "order" array listing the section keys.
 */

public class TooltipTextBuilder
{

    /**
     * These are the key names written into the produced JSON; renaming one changes the output
     * format.
     */
    static final String SECTION_ORDER = "order";
    static final String SECTIONS = "sections";
    static final String SECTION_DISPLAYTEXT = "text";
    static final String SECTION_DISPLAYDATA = "data";
    static final String VALUE_KEY = "k";
    static final String VALUE_VALUE = "v";
    static final String VALUE_REFERENCE = "r";
    static final String DISPLAY_MODE = "mode";

    /* **********************************************************************
     *                               TooltipTextBuilder()
     * *********************************************************************/
    public TooltipTextBuilder()
    {
        try
        {
            // Construction of the JSON Object
            _json = new JSONObject();
            // _sections and _sectionsOrder must exist before createSection runs, because it writes
            // into both.
            _sections = new JSONObject();
            _sectionsOrder = new JSONArray();
            _json.put(SECTIONS, _sections);
            _json.put(SECTION_ORDER, _sectionsOrder);

            // Construction of the details section
            _informationsSection = createSection("datas", "$CS_TT_GROUPNAME");
        }
        catch (JSONException e)
        { /* Not relevant, do nothing */ }
    }

    private void add(final String key,
                     final String value)
    {
        // Used for plain headline rows that need no highlighting.
        add(key, value, TooltipConstant.DEFAULT);
    }

    private JSONObject add(final String key,
                     final String value,
                     final int displayMode)
    {
        // Builds one {"k","v"} entry, appends it to the "datas" array, and returns it so callers
        // can add "r" afterwards. The mode is written only when positive. On a JSONException the
        // error is dropped and whatever has been built so far is returned.
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put (VALUE_KEY, key).put(VALUE_VALUE, value);
            // Add mode flag if defined
            if (displayMode > 0){
                jsonObject.put(DISPLAY_MODE, displayMode);
            }
            _informationsSection.put(jsonObject);
        }
        catch (JSONException e) { /* Not relevant, do nothing */ }

        return jsonObject;
    }


    /**
     * Adds the source's value under "r". A null entry or null value does nothing, which is always
     * the case for source-only tooltips because their getSource accessors return null.
     */
    private void addSourceReference(JSONObject json, final String value)
    {
        if (json == null || value == null) {
            return;
        }
        try
        {
            json.put(VALUE_REFERENCE, value);
        }
        catch (JSONException e)
        { /* Not relevant, do nothing */ }
    }

    /**
     * The key is appended to "order" before the content is stored under "sections", so the order
     * array follows creation order. Returns the section's data array, or null if a put fails.
     */
    private JSONArray createSection(final String sectionKey, final String text)
    {
        JSONArray section = null;
        try
        {
            // Add section in order array
            _sectionsOrder.put(sectionKey);
            JSONObject sectionContent = new JSONObject();
            section = new JSONArray();
            sectionContent.put(SECTION_DISPLAYTEXT, text);
            sectionContent.put(SECTION_DISPLAYDATA, section);
            // Add section in defined sections list
            _sections.put(sectionKey,sectionContent);
        }
        catch (JSONException e)
        { section = null; }

        return section;
    }

    /* **********************************************************************
     *                               toString()
     * *********************************************************************/
    @Override
    public String toString()
    {
        // Serializes the whole object, including "order" and every section.
        return _json.toString();
    }

    /**
     * For a source, only the missing-source headline and the proxy's details are added. No match
     * or proximity flags arise, because that TooltipInfo's comparison fields are null.
     */
    public JSONObject buildText (SourceProxy source)
    {
        fillHeadlinesSource(source);
        fillDetailsSource(source);

        return _json;
    }

    public JSONObject buildText (TargetUpdate targetUpdate)
    {
        // The strategy and removal headlines always come first. Assessment rows follow only when
        // the update is a replacement, so a removal produces headline rows only.
        fillHeadlinesTargetUpdate(targetUpdate);

        TargetReplacement  targetReplacement = targetUpdate.asReplacement();
        if (targetReplacement != null)
        {
            fillHeadlinesTargetElementAssessment(targetReplacement);
            fillDetailsTargetElementAssessment  (targetReplacement);
        }

        return _json;
    }

    public JSONObject buildText (TargetElementAssessment targetAssessmentInfo)
    {
        fillHeadlinesTargetElementAssessment(targetAssessmentInfo);
        fillDetailsTargetElementAssessment(targetAssessmentInfo);

        return _json;
    }

    private void fillHeadlinesSource (SourceProxy source)
    {
        // Boxed so the shared overload below can apply its null check.
        final Boolean isMissingSource = source.isMissingSource();
        fillHeadlinesSource (isMissingSource);
    }

    private void fillDetailsSource (SourceProxy source)
    {
        TooltipInfo info = new TooltipInfo(source);
        fillDetails (info);
    }

    private void fillHeadlinesTargetUpdate (TargetUpdate targetUpdate)
    {
        final SuggestionStrategy  suggestionStrategy = targetUpdate.getSuggestionStrategy();
        // A removal is recognised by asRemoval returning non-null.
        final Boolean isTargetRemoved = (targetUpdate.asRemoval() != null);
        fillHeadlinesTargetUpdate (suggestionStrategy, isTargetRemoved);
    }

    private void fillHeadlinesTargetElementAssessment (TargetElementAssessment targetAssessmentInfo)
    {
        final TargetValidationPolicy validationPolicy = targetAssessmentInfo.getValidationPolicy();
        final Boolean isValid                = targetAssessmentInfo.isValid();
        final Boolean hasMultipleMatches     = targetAssessmentInfo.isAmbiguous();

        fillHeadlinesTargetElementAssessment (validationPolicy, isValid, hasMultipleMatches);
    }

    private void fillDetailsTargetElementAssessment (TargetElementAssessment targetAssessmentInfo)
    {
        TooltipInfo info = new TooltipInfo(targetAssessmentInfo);
        fillDetails (info);
    }

    private void fillHeadlinesSource (final Boolean isMissingSource)
    {
        // Only an explicit true adds a row, shown in red with "$CS_TT_TRUE".
        if (isMissingSource != null && isMissingSource)
        {
            add("$CS_TT_SOURCE_MISSING", "$CS_TT_TRUE", TooltipConstant.RED);
        }
    }

    private void fillHeadlinesTargetUpdate (final SuggestionStrategy suggestionStrategy,
                                            final Boolean isTargetRemoved)
    {
        if (suggestionStrategy != null)
        {
            // getStrategyId's "[null]" fallback cannot be reached from here, because null is
            // excluded above.
            add("$CS_TT_STRATEGY", getStrategyId (suggestionStrategy));
        }

        if (isTargetRemoved != null && isTargetRemoved)
        {
            add("$CS_TT_OBJECT_REMOVED", "$CS_TT_TRUE");
        }
    }

    private void fillHeadlinesTargetElementAssessment (final TargetValidationPolicy validationPolicy,
                                                       final Boolean isValid,
                                                       final Boolean hasMultipleMatches)
    {
        if (validationPolicy != null)
        {
            // Object type is handled before data type; either call may add no row.
            addProximityThreshold (validationPolicy, true);
            addProximityThreshold (validationPolicy, false);
        }

        // Only an explicit false adds the red invalid row; null or true adds nothing.
        if (isValid != null && !isValid)
        {
            add("$CS_TT_TARGET_VALID", "$CS_VALIDITY_INVALID", TooltipConstant.RED);
        }

        if (hasMultipleMatches != null && hasMultipleMatches)
        {
            add("$CS_TT_AMBIGUOUS", "$CS_MAPPING_WARNING_SAME_NAME_BUT_DIFF_PATHS", TooltipConstant.MULTILINE);
        }
    }

    private void addProximityThreshold (final TargetValidationPolicy validationPolicy, final boolean isObjectType)
    {
        // Rows are added only for a non-default threshold. For example, an object type threshold
        // of CLOSE that is not the default gives "$CS_TT_OBJECTTYPE_PROXIMITY_THRESHOLD" with
        // "$STRAT_SETTINGS_SIMILAR_OBJECT".
        if (validationPolicy == null)
        {
            return;
        }

        // get threshold to check against predefined values
        final SourceTargetProximity threshold = isObjectType ? validationPolicy.getObjectTypeProximityThreshold():
                                                               validationPolicy.getDataTypeProximityThreshold();


        final SourceTargetProximity defaultThreshold = isObjectType ? TargetValidationPolicy.DefaultObjectTypeProximityThreshold:
                                                                      TargetValidationPolicy.DefaultDataTypeProximityThreshold;
        // threshold is default value, we don't care
        if (threshold == defaultThreshold)
        {
            return;
        }

        // display threshold
        String displayedThreshold = null;
        switch (threshold)
        {
            case EQUAL:     displayedThreshold = isObjectType ? "$STRAT_SETTINGS_SAME_OBJECT" : "$STRAT_SETTINGS_SAME_DATATYPE"; break;
            case CLOSE:     displayedThreshold = isObjectType ? "$STRAT_SETTINGS_SIMILAR_OBJECT" : "$STRAT_SETTINGS_SIMILAR_DATATYPE"; break;
            case DIFFERENT: displayedThreshold = isObjectType ? "$STRAT_SETTINGS_ANY_OBJECT" : "$STRAT_SETTINGS_ANY_DATATYPE"; break;

            // Any constant other than the three above leaves displayedThreshold null, so no row is
            // added.
            default:
                break;
        }

        if (displayedThreshold != null)
        {
            add(isObjectType ? "$CS_TT_OBJECTTYPE_PROXIMITY_THRESHOLD"
                    : "$CS_TT_DATATYPE_PROXIMITY_THRESHOLD",
                    displayedThreshold);
        }
    }

    /**
     * Rows are always added in the same order: name, ID, technical name, path, object type, data
     * type, description, usage validity. Each of the first six is shown when its value is non-null
     * or the source is missing.
     */
    private void fillDetails (final TooltipInfo info)
    {
        // Name info
        final String name = info.getNameOrNull();
        if (info.isDisplayedValue(name))
        {
            // Example: a target named "Sales" whose non-equal name match maps to MATCH_DIFFERENT
            // gets its source name as "r", for instance "Revenue", alongside "v":"Sales".
            final int nameMatchFlag = withMatchFlag( info.getTargetNameMatchOrNull() );
            final JSONObject jsonName = add ("$CS_TT_NAME",  info.displayedValue(name),  nameMatchFlag);
            if ((nameMatchFlag & TooltipConstant.MATCH_DIFFERENT) != 0)
            { addSourceReference (jsonName, info.getSourceNameOrNull()); }
        }

        // ID info
        final String id   = info.getIdOrNull();
        if (info.isDisplayedValue(id))
        {
            final int idMatchFlag = withMatchFlag( info.getTargetIdMatchOrNull() );
            final JSONObject jsonId =  add ("$CS_TT_ID", info.displayedValue(id),    idMatchFlag);
            if ((idMatchFlag & TooltipConstant.MATCH_DIFFERENT) != 0)
            { addSourceReference (jsonId, info.getSourceIdOrNull()); }
        }

        // Technical name info
        final String techName = info.getTechnicalNameOrNull();
        if (info.isDisplayedValue(techName))
        {
             final int techNameMatchFlag = withMatchFlag( info.getTargetTechnicalNameMatchOrNull() );
             final JSONObject jsonTechname = add ("$CS_TT_OBJECT_TECHNAME", info.displayedValue(techName), techNameMatchFlag);
             if (( techNameMatchFlag & TooltipConstant.MATCH_DIFFERENT ) != 0 )
             { addSourceReference (jsonTechname, info.getSourceTechnicalNameOrNull()); }
        }

        // Parent path info
        final String path = info.getParentPathOrNull();
        if (info.isDisplayedValue(path))
        {
            final int pathMatchFlag =  withMatchFlag( info.getTargetParentPathMatchOrNull() );
            final JSONObject jsonPath = add ("$CS_TT_PATH",  info.displayedValue(path),  pathMatchFlag);
            if ((pathMatchFlag & TooltipConstant.MATCH_DIFFERENT) != 0 )
            { addSourceReference (jsonPath, info.getSourceParentPathOrNull()); }
        }

        // Object type info
        final String objectType = info.getObjectTypeOrNull();
        if (info.isDisplayedValue(objectType))
        {
            // Types are compared by proximity rather than by match, so they go through
            // addProximity, which also takes validity into account.
            addProximity ("$CS_TT_OBJECT_TYPE", info.displayedValue(objectType),
                          info.getTargetObjectTypeProximityOrNull(),
                          info.getTargetObjectTypeValidityOrNull(),
                          info.getSourceObjectTypeOrNull());
        }

        // Data type info
        final String dataType = info.getDataTypeOrNull();
        if (info.isDisplayedValue(dataType))
        {
            addProximity ("$CS_TT_DATATYPE", info.displayedValue(dataType),
                          info.getTargetDataTypeProximityOrNull(),
                          info.getTargetDataTypeValidityOrNull(),
                          info.getSourceDataTypeOrNull());

        }

        final DataSourceElement element = info.getElementOrNull();
        if (element != null)
        {
            // Description info
            final String description = element.getDescription();
            // A null or empty description adds no row; a non-empty one is shown in multiline mode.
            if (description != null && description.length() != 0)
            {
                add("$CS_TT_DESC", description, TooltipConstant.MULTILINE);
            }
        }

        // Target usage validity
        final SourceTargetValidity targetUsageValidity = info.getTargetUsageValidityOrNull();
        // Only an invalid usage is reported, in bold, with its value given by localizeValidity.
        if (targetUsageValidity != null && targetUsageValidity.isInvalid())
        add("$CS_TT_TARGET_USAGE_VALIDITY", localizeValidity(targetUsageValidity), TooltipConstant.BOLD);
    }

    /**
     * Returns 0 for a null or equal match, so the row gets no mode and no source reference;
     * getMatchFlag decides only in the other cases.
     */
    private int withMatchFlag (SourceTargetMatch match)
    { return match != null && !match.isEqual() ?  getMatchFlag(match) : 0; }

    private void addProximity(final String displayedLabel, final String displayedValue,
                              final SourceTargetProximity proximityResult,
                              final SourceTargetValidity validity,
                              final String sourceValue)
    {
        // Example: a CLOSE proximity with an invalid validity gives DEFAULT | PROXIMITY_CLOSE |
        // the validity flag | BOLD. A null or equal proximity keeps DEFAULT and the validity is
        // ignored. The source value is attached whenever the flags differ from DEFAULT.
        int flags = TooltipConstant.DEFAULT;
        if (proximityResult != null && !proximityResult.isEqual())
        {
            flags |= getProximityFlag(proximityResult);
            if (validity != null && !validity.isValid())
            {
                flags |= getValidityFlag(validity) | TooltipConstant.BOLD ;
            }
        }

        JSONObject json = add( displayedLabel, displayedValue, flags );
        if (flags != TooltipConstant.DEFAULT)
        { addSourceReference(json, sourceValue); }
    }


    /**
     * Only EQUAL maps to MATCH_EQUAL. Any other constant maps to MATCH_DIFFERENT, which is the bit
     * fillDetails tests before adding "r".
     */
    private int getMatchFlag(SourceTargetMatch match)
    {
        // reference on source is used only in case of mismatch
        return (match == SourceTargetMatch.EQUAL) ? TooltipConstant.MATCH_EQUAL : TooltipConstant.MATCH_DIFFERENT;
    }

    private int getProximityFlag(SourceTargetProximity proximityResult)
    {
        int flag = TooltipConstant.DEFAULT;
        // reference on source is used only in case if diff is not EQUAL
       switch (proximityResult)
       {
           case EQUAL:
               flag = TooltipConstant.PROXIMITY_EQUAL;
               break;

           case CLOSE:
               flag = TooltipConstant.PROXIMITY_CLOSE;
               break;

           // DIFFERENT shares the default branch, so any constant not listed counts as different.
           case DIFFERENT: // any other value
           default:
               flag = TooltipConstant.PROXIMITY_DIFFERENT;
               break;
       }
       return flag;
    }

    private int getValidityFlag(SourceTargetValidity validity)
    {
        int flag = TooltipConstant.DEFAULT;
        switch (validity)
        {
            case VALID:
                flag = TooltipConstant.VALIDITY_VALID;
                break;

            // Every constant except VALID counts as invalid.
            default:  // any other value
                flag = TooltipConstant.VALIDITY_INVALID;
                break;
        }
        return flag;
    }

    private String localizeValidity(final SourceTargetValidity validity)
    {
        String localizedValidity = null;
        switch (validity)
        {
            case VALID:
                localizedValidity = "$CS_VALIDITY_VALID";
                break;

            // Same split as getValidityFlag: every constant except VALID gets the invalid token.
            default: // any other value
                localizedValidity = "$CS_VALIDITY_INVALID";
                break;
        }
        return localizedValidity;
    }


    private String getStrategyId(final SuggestionStrategy suggestionStrategy)
    { return suggestionStrategy!=null ? suggestionStrategy.getL10nId().getName() : "[null]"; }


    /**
     * Root object returned by buildText and serialized by toString; it holds _sections and
     * _sectionsOrder.
     */
    private JSONObject _json;
    private JSONObject _sections;
    private JSONArray _sectionsOrder;
    /**
     * Data array of the "datas" section; every add call appends its row here.
     */
    private JSONArray _informationsSection;


}
