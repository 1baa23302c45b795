/*
 * Collects the values one tooltip shows for a mapping element into fields, either from a
 * SourceProxy alone or from a TargetElementAssessment together with a nested TooltipInfo built
 * from that assessment's source. Object and data type enums are turned into token strings when
 * stored, so those getters return text rather than enums. The isDisplayedValue and displayedValue
 * pair decide whether a null field is still listed, based on whether the source is missing. The
 * getSource accessors apply that rule through the nested source instance. All setters are private,
 * so every field is set during construction only.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.ExtendedDataType;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.ExtendedObjectType;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.SourceTargetMatch;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.SourceTargetProximity;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.SourceTargetValidity;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy.TargetElementAssessment;
import com.sap.sl.datasource.DataSourceElement;

/**
 * Container to store all information required to display a tooltip
 */
class TooltipInfo
{
    /* **********************************************************************
     *                               TooltipInfo()
     * *********************************************************************/
    public TooltipInfo(SourceProxy proxy)
    {
        // Source-only form: the missing flag comes from the proxy and no nested source is kept. As
        // a result every getSource accessor returns null, and all comparison fields keep their
        // default null values.
        m_isMissingSource = proxy.isMissingSource();
        m_sourceInfos = null;

        setElementOrNull(proxy.getElementOrNull());
        setIdOrNull(proxy.getId ());
        setNameOrNull(proxy.getNameOrNull());
        setTechnicalNameOrNull(proxy.getTechnicalNameOrNull());
        setParentPathOrNull(proxy.getParentPathOrNull());
        // The two type setters convert here rather than on read, so later getters never see the
        // enums. A null type, or a constant outside the switch tables below, is stored as null.
        setObjectTypeOrNull(proxy.getObjectTypeOrNull());
        setDataTypeOrNull(proxy.getDataTypeOrNull());
    }

    /* **********************************************************************
     *                               TooltipInfo()
     * *********************************************************************/
    public TooltipInfo(TargetElementAssessment targetElementAssessment)
    {
        // A target is never treated as missing, so its own null fields are hidden by
        // isDisplayedValue instead of being shown as unknown. The source built on the next line
        // keeps its own missing flag, and the getSource accessors use that flag, not this one.
        m_isMissingSource = false;
        m_sourceInfos = new TooltipInfo(targetElementAssessment.getSource());

        setElementOrNull(targetElementAssessment.getElement());
        setIdOrNull(targetElementAssessment.getId());
        setNameOrNull(targetElementAssessment.getName());
        setTechnicalNameOrNull(targetElementAssessment.getTechnicalNameOrNull());
        setParentPathOrNull(targetElementAssessment.getParentPathOrNull());
        setObjectTypeOrNull(targetElementAssessment.getObjectType());
        setDataTypeOrNull(targetElementAssessment.getDataType());

        // The match, proximity and validity results below are filled only in this form.
        // fillDetails in TooltipTextBuilder reads them to choose each row's display flags and to
        // decide when the source value is attached.
        setTargetIdMatchOrNull(targetElementAssessment.getIdMatch());
        setTargetNameMatchOrNull(targetElementAssessment.getNameMatch());
        setTargetTechnicalNameMatchOrNull(targetElementAssessment.getTechnicalNameMatch());
        setTargetParentPathMatchOrNull(targetElementAssessment.getParentPathMatch());

        setTargetObjectTypeProximityOrNull(targetElementAssessment.getObjectTypeProximity());
        setTargetDataTypeProximityOrNull(targetElementAssessment.getDataTypeProximity());
        setTargetObjectTypeValidityOrNull(targetElementAssessment.getObjectTypeValidity());
        setTargetDataTypeValidityOrNull(targetElementAssessment.getDataTypeValidity());
        setTargetUsageValidityOrNull(targetElementAssessment.getUsageValidity());
    }

    /* **********************************************************************
     *                               isMissingSource()
     * *********************************************************************/
    public final boolean isMissingSource()
    {
        return m_isMissingSource;
    }

    /**
     * Fixed at construction and shared by isDisplayedValue and displayedValue: it decides whether
     * a null field is listed at all and which placeholder it gets.
     */
    private final boolean m_isMissingSource;
    /**
     * Non-null only in the TargetElementAssessment form. The nested instance itself comes from the
     * SourceProxy constructor, so it never has a nested source of its own.
     */
    private final TooltipInfo m_sourceInfos;

    // basic information
    private void setElementOrNull(DataSourceElement elementOrNull)
     {  m_elementOrNull = elementOrNull; }
    public DataSourceElement getElementOrNull()
    { return m_elementOrNull; }
    private DataSourceElement m_elementOrNull;

    private void setIdOrNull(String idOrNull)
    { m_idOrNull = idOrNull; }
    public String getIdOrNull()
    { return m_idOrNull; }
    private String m_idOrNull;

    private void setNameOrNull(String nameOrNull)
    { m_nameOrNull = nameOrNull; }
    public String getNameOrNull()
    { return m_nameOrNull; }
    private String m_nameOrNull;

    private void setTechnicalNameOrNull(String technicalNameOrNull)
    { m_technicalNameOrNull = technicalNameOrNull; }
    public String getTechnicalNameOrNull()
    { return m_technicalNameOrNull; }
    private String m_technicalNameOrNull;

    private void setParentPathOrNull(String parentPathOrNull)
    { m_parentPathOrNull = parentPathOrNull; }
    public String getParentPathOrNull()
     {  return m_parentPathOrNull; }
    private String m_parentPathOrNull;

    /**
     * Stores the token from getObjectTypeStringOrNull, so getObjectTypeOrNull returns, for
     * example, "$CS_TT_DIMENSION" for Dimension.
     */
    private void setObjectTypeOrNull(ExtendedObjectType objectType)
    { m_objectTypeOrNull = getObjectTypeStringOrNull(objectType); }
    public String getObjectTypeOrNull()
    { return m_objectTypeOrNull; }
    private String m_objectTypeOrNull;

    /**
     * Stores the token from getDataTypeStringOrNull, so getDataTypeOrNull returns, for example,
     * "$CS_TT_TYPE_NUMBER" for NUMERIC.
     */
    private void setDataTypeOrNull(ExtendedDataType dataTypeOrNull)
    { m_dataTypeOrNull = getDataTypeStringOrNull(dataTypeOrNull); }
    public String getDataTypeOrNull()
    { return m_dataTypeOrNull; }
    private String m_dataTypeOrNull;

    // comparison information
    private void setTargetIdMatchOrNull(SourceTargetMatch targetIdMatchOrNull)
    { m_targetIdMatchOrNull = targetIdMatchOrNull; }
    public SourceTargetMatch getTargetIdMatchOrNull()
    { return m_targetIdMatchOrNull; }
    /**
     * Like every comparison field below, this is left null by the SourceProxy constructor. A null
     * match makes TooltipTextBuilder use flag 0, so the row gets no mode and no source reference.
     */
    private SourceTargetMatch m_targetIdMatchOrNull;

    private void setTargetNameMatchOrNull(SourceTargetMatch targetNameMatchOrNull)
    { m_targetNameMatchOrNull = targetNameMatchOrNull; }
    public SourceTargetMatch getTargetNameMatchOrNull()
    { return m_targetNameMatchOrNull; }
    private SourceTargetMatch m_targetNameMatchOrNull;

    private void setTargetTechnicalNameMatchOrNull(SourceTargetMatch targetTechnicalNameMatchOrNull)
    { m_targetTechnicalNameMatchOrNull = targetTechnicalNameMatchOrNull; }
    public SourceTargetMatch getTargetTechnicalNameMatchOrNull()
    { return m_targetTechnicalNameMatchOrNull; }
    private SourceTargetMatch m_targetTechnicalNameMatchOrNull;

    private void setTargetParentPathMatchOrNull(SourceTargetMatch targetParentPathMatchOrNull)
    { m_targetParentPathMatchOrNull = targetParentPathMatchOrNull; }
    public SourceTargetMatch getTargetParentPathMatchOrNull()
    { return m_targetParentPathMatchOrNull; }
    private SourceTargetMatch m_targetParentPathMatchOrNull;

    private void setTargetObjectTypeProximityOrNull(SourceTargetProximity targetObjectTypeProximityOrNull)
    { m_targetObjectTypeProximityOrNull = targetObjectTypeProximityOrNull; }
    public SourceTargetProximity getTargetObjectTypeProximityOrNull()
    { return m_targetObjectTypeProximityOrNull; }
    /**
     * Proximity and validity results feed addProximity in TooltipTextBuilder. Validity is only
     * consulted there when the proximity is present and not equal.
     */
    private SourceTargetProximity m_targetObjectTypeProximityOrNull;

    private void setTargetDataTypeProximityOrNull(SourceTargetProximity targetDataTypeProximityOrNull)
    { m_targetDataTypeProximityOrNull = targetDataTypeProximityOrNull; }
    public SourceTargetProximity getTargetDataTypeProximityOrNull()
    { return m_targetDataTypeProximityOrNull; }
    private SourceTargetProximity m_targetDataTypeProximityOrNull;

    private void setTargetObjectTypeValidityOrNull(SourceTargetValidity targetObjectTypeValidityOrNull)
    { m_targetObjectTypeValidityOrNull = targetObjectTypeValidityOrNull; }
    public SourceTargetValidity getTargetObjectTypeValidityOrNull()
    { return m_targetObjectTypeValidityOrNull; }
    private SourceTargetValidity m_targetObjectTypeValidityOrNull;

    private void setTargetDataTypeValidityOrNull(SourceTargetValidity targetDataTypeValidityOrNull)
    { m_targetDataTypeValidityOrNull = targetDataTypeValidityOrNull; }
    public SourceTargetValidity getTargetDataTypeValidityOrNull()
    { return m_targetDataTypeValidityOrNull; }
    private SourceTargetValidity m_targetDataTypeValidityOrNull;

    private void setTargetUsageValidityOrNull(SourceTargetValidity targetUsageValidityOrNull)
    { m_targetUsageValidityOrNull = targetUsageValidityOrNull; }
    public SourceTargetValidity getTargetUsageValidityOrNull()
    { return m_targetUsageValidityOrNull; }
    /**
     * Checked separately in fillDetails: a row is added only when isInvalid() is true.
     */
    private SourceTargetValidity m_targetUsageValidityOrNull;

    // source information
    public final boolean isDisplayedValue(String value)
    { return (value != null || isMissingSource()); }

    /**
     * Worked cases: "Revenue" returns "Revenue"; null with a missing source returns "$CS_UNKNOWN";
     * null otherwise returns "$CS_NO_VALUE". Callers that first check isDisplayedValue never reach
     * the last branch for this instance's own fields. The getSource accessors call this without
     * that check, so "$CS_NO_VALUE" can still appear as a source reference.
     */
    public final String displayedValue(String value)
    {
        if (value != null)
            return value;
        else if (isMissingSource())
            return "$CS_UNKNOWN";
        else
            return "$CS_NO_VALUE";
    }

    /**
     * Returns null when there is no nested source. Otherwise the result is never null, because the
     * nested displayedValue substitutes a placeholder. For example, a source with no id that is
     * not missing yields "$CS_NO_VALUE".
     */
    public String getSourceIdOrNull ()
    { return m_sourceInfos != null ? m_sourceInfos.displayedValue(m_sourceInfos.getIdOrNull()) : null; }

    public String getSourceNameOrNull ()
    { return m_sourceInfos != null ? m_sourceInfos.displayedValue(m_sourceInfos.getNameOrNull()) : null; }

    public String getSourceTechnicalNameOrNull ()
    { return m_sourceInfos != null ? m_sourceInfos.displayedValue(m_sourceInfos.getTechnicalNameOrNull()) : null; }

    public String getSourceParentPathOrNull ()
    { return m_sourceInfos != null ? m_sourceInfos.displayedValue(m_sourceInfos.getParentPathOrNull()) : null; }

    /**
     * Object and data types come back as the nested instance's stored tokens, such as
     * "$CS_TT_MEASURE", not as enums.
     */
    public String getSourceObjectTypeOrNull ()
    { return m_sourceInfos != null ? m_sourceInfos.displayedValue(m_sourceInfos.getObjectTypeOrNull()) : null; }

    public String getSourceDataTypeOrNull ()
    { return m_sourceInfos != null ? m_sourceInfos.displayedValue(m_sourceInfos.getDataTypeOrNull()) : null; }

    /**
     * A null argument and any constant outside the nine listed cases both fall through to the null
     * return. A null result hides the row unless the source is missing.
     */
    private static String getObjectTypeStringOrNull(final ExtendedObjectType objectType)
    {
        if (objectType != null)
        {
            switch (objectType)
            {
                case DimensionAttribute:
                    return "$CS_TT_DIMENSION_ATTRIBUTE";

                case MeasureAttribute:
                    return "$CS_TT_MEASURE_ATTRIBUTE";

                case Dimension:
                    return "$CS_TT_DIMENSION";

                case Hierarchy:
                    return "$CS_TT_HIERARCHY";

                case Level:
                    return "$CS_TT_LEVEL";

                case Measure:
                    return "$CS_TT_MEASURE";

                case Filter:
                    return "$CS_TT_FILTER";

                case NamedSet:
                    return "$CS_TT_NAMEDSET";

                case Prompt:
                    return "$CS_TT_PROMPT";

                default:
                    break;
            }
        }
        return null;
    }

    /**
     * A null argument and unlisted constants return null. The NULL and DATA_UNKNOWN constants are
     * different: each maps to its own token, so they still display.
     */
    private static String getDataTypeStringOrNull(final ExtendedDataType dataType)
    {
        if (dataType != null)
        {
            switch (dataType)
            {
                case NODATATYPE:
                    return "$CS_TT_TYPE_NODATATYPE";

                // The token name differs from the constant name: NUMERIC maps to "...NUMBER", not
                // "...NUMERIC".
                case NUMERIC :
                    return "$CS_TT_TYPE_NUMBER";

                case STRING:
                    return "$CS_TT_TYPE_STRING";

                case BLOB:
                    return "$CS_TT_TYPE_BLOB";

                case BOOLEAN:
                    return "$CS_TT_TYPE_BOOLEAN";

                case DATE:
                    return "$CS_TT_TYPE_DATE";

                case DATE_TIME:
                    return "$CS_TT_TYPE_DATE_TIME";

                case TIME:
                    return "$CS_TT_TYPE_TIME";

                case DATA_UNKNOWN:
                    return "$CS_TT_TYPE_UNKNOWN";

                case CURRENCY:
                    return "$CS_TT_TYPE_CURRENCY";

                case NULL:
                    return "$CS_TT_TYPE_NULL";

                case PERCENT:
                    return "$CS_TT_TYPE_PERCENT";

                case SCIENTIFIC:
                    return "$CS_TT_TYPE_SCIENTIFIC";

                case MEMBER:
                    return "$CS_TT_TYPE_MEMBER";

                case LONG_TEXT:
                    return "$CS_TT_TYPE_LONG_TEXT";

               case CALENDAR_DATE:
                    return "$CS_TT_TYPE_CALENDAR_DATE";

               default:
                    break;

            }
        }

        return null;
    }


}
