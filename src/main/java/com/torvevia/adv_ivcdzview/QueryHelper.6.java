package com.torvevia.adv_ivcdzview;
import com.torvevia.sdk.core.Core;
import com.torvevia.sdk.core.context.IContext;
import com.sap.json.JSONArray;
import com.sap.json.JSONException;
import com.sap.json.JSONObject;
import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.cdp.customdatasource.CDPResultObjectList;
import com.sap.sl.cdp.services.CustomDPContextualService;
import com.sap.sl.cdp.services.CustomDataProviderService;
import com.sap.sl.common.Field;
import com.sap.sl.common.FieldType;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dataprovider.service.DataProviderService;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.BusinessSetAlias;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.Hierarchy;
import com.sap.sl.datasource.Level;
import com.sap.sl.datasource.Prompt;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.dictionary.AttributeExpression;
import com.sap.sl.dictionary.DPExpression;
import com.sap.sl.dictionary.Dictionary;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.HierarchicalValue;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.DataProviderOperand;
import com.sap.sl.queryspec.HierarchicalConstantOperand;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.PeriodQueryPromptOperand;
import com.sap.sl.queryspec.PeriodType;
import com.sap.sl.queryspec.PromptOperand;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SetOperand;
import com.sap.sl.queryspec.SetOperator;
import com.sap.sl.queryspec.UniversePromptOperand;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.webi.client.toolkit.util.LocaleFormattings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;

public class QueryHelper
{
    private HashMap<String, DataSource> _dsList;

    // Used for linkedDimension in Excel/Text/free-hand SQL universes
    private static Vector<CDPResultObject> vLinkedDim = new Vector<CDPResultObject>();

    public void buildJsResultObjArrFromBOQuery(BOQuery query, IContext context, DataProvider dp, JSONObject jsonObject, List<DPExpression> dpExps) throws JSONException
    {
        JSONArray jsResultObjArr = new JSONArray();
        boolean isCustomUnv = false;
        DataProviderService dps = null;

        if (dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.XLS || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.FHSQL
                || dp.getDataSourceHeader().getDataSourceInfo().getDataSourceType() == DataSourceType.TXT)
            dps = (DataProviderService) Core.getService(CustomDPContextualService.class, context);
        else
            dps = (DataProviderService) Core.getService(DataProviderContextualService.class, context);

        DataSource ds = getDataSource(_dsList, dp, dps, context);
        DataSourceType dst = getDataSourceType(ds);
        
        if (dst == DataSourceType.XLS || dst == DataSourceType.FHSQL || dst == DataSourceType.TXT)
        {
            isCustomUnv = true;

            ArrayList<CDPResultObject> resultObjs = new ArrayList<CDPResultObject>();
            CDPResultObjectList resObjList = ((CustomDataProviderService) dps).getCDPResultObjects(dp);
            vLinkedDim.addAll(resObjList);
        }

        List<ResultObject> resultObjects = query.getResultObjects();

        for (ResultObject resultObject : resultObjects)
        {
            String dsId = resultObject.getIdentifier();
            boolean isAuthUnv = dp.getDataSourceHeader().getDataSourceInfo().getDataSourceSubType().equals("BICS_AUTHORED_UNIVERSE");

            DataSourceElement dse = ds.getDataSourceElement(dsId);
            BusinessObject isLinkedObj = null;
            JSONObject jsResultObj = new JSONObject();
            if ((dse == null) && !isCustomUnv)
            {
                jsonObject.put("invalidObj", true);
                continue;
            } 
            else
            {
                if ((dse == null) && isCustomUnv)  // Linked Dimension
                {
                    List<BusinessLayerItem> objList = ds.getBusinessLayerItemFlatList(); // This list contains Dim/Measures as well as LinkedDim

                    for (int i = 0; i < objList.size(); i++)
                    {
                        BusinessObject does = (BusinessObject) objList.get(i);
                        isLinkedObj = does;

                        if (does.getIdentifier().equals(dsId))
                        {
                            jsResultObj.put("Uuid", dsId);
                            jsResultObj.put("name", does.getName());
                            // keep the matching object for the type information below
                            break;
                        }
                    }
                } else if (dse != null)
                {
                    jsResultObj.put("Uuid", dsId);
                    jsResultObj.put("name", dse.getName());
                }
            }

            if (dse != null)
            {
                if (((dse instanceof BusinessLayerItem)))
                {
                    getObjAggregationType(ds, (BusinessLayerItem) dse, jsResultObj);
                    getObjLinkedType(ds, (BusinessLayerItem) dse, jsResultObj);
                }
            }

            if (dpExps != null)
            {
                for (DPExpression exp : dpExps)
                {
                    String dpObjectId = exp.getDataSourceObjectID();
                    if (dpObjectId != null && dpObjectId.equals(dsId))
                    {
                        jsResultObj.put("id", exp.getID());
                        break;
                    }
                    else
                    {
                        List<AttributeExpression> dpAttExp = exp.getAttributes();
                        if (dpAttExp != null)
                        {
                            for (AttributeExpression attExp : dpAttExp)
                            {
                                String dpObjectAttId = attExp.getDataSourceObjectID();
                                if (dpObjectAttId != null && dpObjectAttId.equals(dsId))
                                {
                                    jsResultObj.put("id", attExp.getID());
                                    break;
                                }

                            }
                        }
                    }
                }

            }

            if (dse != null && isLinkedObj == null)
            {
                DataType dt = getDataSrcEltDataType(dse);
                buildJsMemberSelection(ds, resultObject, jsResultObj, dt);
                if ((dse instanceof BusinessLayerItem))
                {
                    BusinessLayerItem bli = (BusinessLayerItem) dse;
                    getObjectTypeLegacy(isAuthUnv, bli, jsResultObj, null);
                    getDataTypeAndOtherInfoLegacy(bli, jsResultObj);
                    getObjPath(bli, jsResultObj);
                    buildJsRelativeDepth(ds, resultObject, jsResultObj, dt);
                }
            } 
            else
            {
                getObjectTypeLegacy(isAuthUnv, isLinkedObj, jsResultObj, null);
                getDataTypeAndOtherInfoLegacy(isLinkedObj, jsResultObj);
                getObjPath(isLinkedObj, jsResultObj);
            }

            jsResultObjArr.put(jsResultObj);
        }

        // Lastly, re-init Vector for next round of query
        vLinkedDim.clear();

        jsonObject.put("resultObjArr", jsResultObjArr);
    }

    public void buildJsCaptionKey(DataType dataType, AnswerValue answerValue, JSONObject child) throws JSONException
    {
        LocaleFormattings loc = getLocaleFormattings();
        String caption = loc.formatField(answerValue.getCaptionField(), dataType);
        child.put("caption", caption);
        Field keyField = answerValue.getKeyField();
        String key = null;
        if ((keyField != null) && (key = keyField.getValue()) != null)
        {
            child.put("key", key);
        }
    }

    public void buildJsLov(DataType dataType, List<AnswerValue> lovs, JSONObject parent, String tag) throws JSONException
    {
        JSONArray array = new JSONArray();
        parent.put(tag, array);
        Iterator<AnswerValue> iterator = lovs.iterator();
        while (iterator.hasNext())
        {
            AnswerValue value = iterator.next();
            JSONObject child = new JSONObject();
            buildJsCaptionKey(dataType, value, child);
            array.put(child);
        }
    }

    public void buildJsLovOperands(ConstantOperand operand, JSONObject jroot, DataType dataType) throws JSONException
    {
        buildJsLov(dataType, operand.getMembers(), jroot, "lov");
    }

    public void buildJsConstantOperands(ConstantOperand operand, JSONObject jroot, DataType dataType) throws JSONException
    {
        List<AnswerValue> lovs = operand.getMembers();
        Iterator<AnswerValue> iterator = lovs.iterator();
        LocaleFormattings loc = getLocaleFormattings();
        String result = "";
        while (iterator.hasNext())
        {
            AnswerValue value = iterator.next();
            if (result.length() > 0)
                result += ";";
            Field captionField = value.getCaptionField();
            result += loc.formatField(captionField, dataType);
        }
        jroot.put("constant", result);
    }

    public static void buildJsObjectOperand(ObjectOperand operand, JSONObject jroot) throws JSONException
    {
        jroot.put("object", operand.getObjectIdentifier());
    }

    public static void buildJsObjectOperand(String uuid, String name, JSONObject jroot) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("Uuid", uuid);
        obj.put("name", name);
        jroot.put("object", obj);
    }

    public static void buildJsQueryOnQueryOperand(DataProviderOperand operand, JSONObject jroot, Dictionary dictionary, ComparisonCondition cond) throws JSONException
    {
        String id = operand.getReferencedDPObject();
        DPExpression dpExp = dictionary.getDPExpressionByID(id);
        String dpId = dpExp.getDataProviderID();
        JSONObject obj = new JSONObject();
        CorrelationType type = cond.getCorrelationType();
        if (type.equals(CorrelationType.ALL))
        {
            obj.put("correlationType", "all");
        } else if (type.equals(CorrelationType.ANY))
        {
            obj.put("correlationType", "any");
        } else
        {
            obj.put("correlationType", "none");
        }
        obj.put("id", id);
        jroot.put("object", obj);
        jroot.put("dpId", dpId);
    }

    public JSONObject buildJsHierLov(HierarchicalValue hval, DataType dataType) throws JSONException
    {
        JSONObject lovItem = new JSONObject();
        buildJsCaptionKey(dataType, hval, lovItem);
        StringBuffer path = new StringBuffer();
        EList<FlatValue> vpath = hval.getValuePath();
        JSONArray jarray = new JSONArray();
        for (Iterator<FlatValue> iterator = vpath.iterator(); iterator.hasNext();)
        {
            FlatValue fv = iterator.next();
            JSONObject child = new JSONObject();
            buildJsCaptionKey(DataType.STRING, fv, child);
            jarray.put(child);
            if (path.length() > 0)
                path.append("\\");
            Field field = fv.getCaptionField();
            path.append(field.getString());
        }
        if (jarray.length() > 0)
        {
            path.append("\\");
            path.append(lovItem.get("caption"));
            lovItem.put("caption", path.toString());
            lovItem.put("path", jarray);
        }
        return lovItem;
    }

    public void buildJsHierLovOperands(HierarchicalConstantOperand operand, JSONObject jroot, DataType dataType) throws JSONException
    {
        List<HierarchicalValue> lovs = operand.getAnswerValues();
        JSONArray array = new JSONArray();
        Iterator<HierarchicalValue> iterator = lovs.iterator();
        while (iterator.hasNext())
        {
            HierarchicalValue quade = iterator.next();
            JSONObject lovArrItem = buildJsHierLov(quade, dataType);
            array.put(lovArrItem);
        }
        jroot.put("lov", array);
    }

    public static void buildJsPromptOperand(DataSource ds, PromptOperand promptOperand, String uuid, JSONObject jObj) throws JSONException
    {
        boolean freeValues = ds.getQueryCapability().getFilterCapability().isFreeValuesForMultiValuesPromptSupported();

        DataSourceElement dse = ds.getDataSourceElement(uuid);
        boolean selFromLov = false;

        if (dse != null) 
        {
            BusinessObject bo = null;
            if (dse instanceof BusinessObject) 
            {
                bo = (BusinessObject) dse;
                if (bo != null) 
                {
                    if (bo.isWithListOfValues() && (bo.isIndexAware() || !promptOperand.isFree())) 
                    {
                        selFromLov = true;
                    }
                }
            }
        }

        JSONObject objSO = new JSONObject();
        objSO.put("value", selFromLov);
        objSO.put("disable", freeValues ? false : true);

        jObj.put("selOnlyFromList", objSO);
        jObj.put("optionalPrompt", promptOperand.isOptional());
    }

    public void buildJsPromptDefaultValues(List<AnswerValue> defaultValues, JSONObject jroot, DataType dataType) throws JSONException
    {
        if (defaultValues == null || defaultValues.size() == 0) // defaultValues can be null
        {
            return;
        }
        JSONArray jDefVals = new JSONArray();
        for (Iterator<AnswerValue> iterator = defaultValues.iterator(); iterator.hasNext();)
        {
            AnswerValue answerValue = iterator.next();
            JSONObject valItem = null;
            if (answerValue instanceof HierarchicalValue)
            {
                HierarchicalValue hval = (HierarchicalValue) answerValue;
                valItem = buildJsHierLov(hval, dataType);
            } else
            {
                valItem = new JSONObject();
                buildJsCaptionKey(dataType, answerValue, valItem);
            }
            jDefVals.put(valItem);
        }
        if (jDefVals.length() > 0)
            jroot.put("lovArr", jDefVals);
    }

    public void buildJsQueryPromptOperand(DataSource ds, DataSourceElement dse, QueryPromptOperand promptOperand, JSONObject jroot) throws JSONException
    {
        JSONObject jObj = new JSONObject();
        jroot.put("prompt", jObj);
        jObj.put("isUnvPrompt", false);
        jObj.put("promptTxt", promptOperand.getQuestion());
        jObj.put("originalPromptTxt", promptOperand.getQuestion());
        jObj.put("Uuid", promptOperand.getLovIdentifier());
        String prUuid = promptOperand.getLovIdentifier();

        boolean isHier = false;
        if (dse instanceof BusinessObject)
        {
            BusinessObject object = (BusinessObject) dse;
            if (object instanceof Hierarchy || object instanceof Level)
                isHier = true;
        }

        DataSourceType dst = getDataSourceType(ds);
        jObj.put("isHier", isHier);
        JSONObject objWithLOV = new JSONObject();
        objWithLOV.put("value", promptOperand.isWithLov());

        if (isHier == true)
        {
            if ((dst == DataSourceType.DSL) || (dst == DataSourceType.DIRECT_ACCESS))
                objWithLOV.put("disable", false);
            else
                objWithLOV.put("disable", true);
        } else
        {
            objWithLOV.put("disable", false);
        }

        jObj.put("withLOV", objWithLOV);

        jObj.put("keepLastValueSelected", promptOperand.isPersistent());

        if (promptOperand.isSetUserPosition())
        {
            jObj.put("userPos", promptOperand.getUserPosition());
        }

        List<AnswerValue> defaultValues = promptOperand.getDefaultValues();
        DataType dataType = getDataSrcEltDataType(dse);
        jObj.put("dataType", getDataTypeFromBODataType(dataType));
        buildJsPromptDefaultValues(defaultValues, jObj, dataType);

        buildJsPromptOperand(ds, promptOperand, prUuid, jObj);
    }

    public void buildJsSetQueryPromptOperandTOREMOVE(DataSource ds, BusinessSetAlias alias, QueryPromptOperand promptOperand, SetOperand setOperand, JSONObject jroot) throws JSONException
    {
        JSONObject jObj = new JSONObject();
        jObj.put("isUnvPrompt", false);
        jObj.put("promptTxt", promptOperand.getQuestion());
        jObj.put("originalPromptTxt", promptOperand.getQuestion());
        jObj.put("Uuid", alias.getIdentifier());
        JSONObject objWithLOV = new JSONObject();
        objWithLOV.put("value", false);
        objWithLOV.put("disable", false);
        jObj.put("withLOV", objWithLOV);
        jObj.put("keepLastValueSelected", promptOperand.isPersistent());
        if (promptOperand.isSetUserPosition())
        {
            jObj.put("userPos", promptOperand.getUserPosition());
        }
        buildJsPromptDefaultValues(promptOperand.getDefaultValues(), jObj, getDataSrcEltDataType(alias));

        PeriodQueryPromptOperand firstPeriod = setOperand.getFirstPromptPeriod();
        PeriodQueryPromptOperand secondPeriod = setOperand.getSecondPromptPeriod();
        SetOperator setOp = setOperand.getSetOperator();
        ComparisonOperator compOp = setOperand.getComparisonOperator();
        JSONObject jFirst = null;
        JSONObject jSecond = null;
        if (setOp == SetOperator.MEMBERS_AT)
        {
            if (firstPeriod != null)
            {
                jFirst = new JSONObject();
                jFirst.put("prompt", jObj);
                jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
            }
        } else
        {
            PeriodType periodType = setOp == SetOperator.JOINERS ? PeriodType.MIN : PeriodType.MAX;
            if (compOp != ComparisonOperator.BETWEEN && compOp != ComparisonOperator.NOT_BETWEEN)
            {
                jFirst = new JSONObject();
                jFirst.put("prompt", jObj);
                if (firstPeriod != null)
                {
                    if (setOp == SetOperator.JOINERS)
                        jFirst.put("periodType", PeriodType.MIN.getLiteral());
                    else if (setOp == SetOperator.LEAVERS)
                        jFirst.put("periodType", PeriodType.MAX.getLiteral());
                    else if (setOp == SetOperator.MEMBERS || setOp == SetOperator.MEMBERS_AT)
                        jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
            } else
            {
                // BETWEEN / NOT_BETWEEN need two operands
                jFirst = new JSONObject();
                jSecond = new JSONObject();
                if (firstPeriod != null)
                {
                    jFirst.put("prompt", jObj);
                    jFirst.put("type", 2);
                    jFirst.put("periodType", periodType.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
                if (secondPeriod != null)
                {
                    jSecond.put("prompt", jObj);
                    jSecond.put("type", 2);
                    jSecond.put("periodType", periodType.getLiteral());
                } else
                {
                    jSecond.put("type", 1);
                }
            }
        }
        if (jFirst != null || jSecond != null)
        {
            JSONArray operands = new JSONArray();
            operands.put(jFirst);
            if (jSecond != null)
                operands.put(jSecond);
            jroot.put("operands", operands);
        }
    }

    public JSONObject buildJsSetQueryPromptOperand(BusinessSetAlias alias, PeriodQueryPromptOperand periodOperand) throws JSONException
    {
        JSONObject jObj = null;
        if (periodOperand != null)
        {
            jObj = new JSONObject();
            jObj.put("isUnvPrompt", false);
            jObj.put("promptTxt", periodOperand.getQuestion());
            jObj.put("originalPromptTxt", periodOperand.getQuestion());
            jObj.put("Uuid", alias.getIdentifier());
            JSONObject objWithLOV = new JSONObject();
            objWithLOV.put("value", false);
            objWithLOV.put("disable", false);
            jObj.put("withLOV", objWithLOV);
            jObj.put("keepLastValueSelected", periodOperand.isPersistent());
            jObj.put("optionalPrompt", periodOperand.isOptional());
            if (periodOperand.isSetUserPosition())
            {
                jObj.put("userPos", periodOperand.getUserPosition());
            }
            buildJsPromptDefaultValues(periodOperand.getDefaultValues(), jObj, getDataSrcEltDataType(alias));
        }
        return jObj;
    }

    public void buildJsSetQueryPromptTWOOperand(DataSource ds, BusinessSetAlias alias, SetOperand setOperand, JSONObject jroot) throws JSONException
    {
        JSONObject jFirstPrompt = null;
        JSONObject jSecondPrompt = null;
        PeriodQueryPromptOperand firstPeriod = setOperand.getFirstPromptPeriod();
        PeriodQueryPromptOperand secondPeriod = setOperand.getSecondPromptPeriod();
        if (firstPeriod != null)
        {
            jFirstPrompt = buildJsSetQueryPromptOperand(alias, firstPeriod);
        }
        if (secondPeriod != null)
        {
            jSecondPrompt = buildJsSetQueryPromptOperand(alias, secondPeriod);
        }
        SetOperator setOp = setOperand.getSetOperator();
        ComparisonOperator compOp = setOperand.getComparisonOperator();
        JSONObject jFirst = null;
        JSONObject jSecond = null;
        if (setOp == SetOperator.MEMBERS_AT)
        {
            if (firstPeriod != null)
            {
                jFirst = new JSONObject();
                jFirst.put("prompt", jFirstPrompt);
                jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
            }
        } else
        {
            PeriodType periodType = setOp == SetOperator.JOINERS ? PeriodType.MIN : PeriodType.MAX;
            if (compOp != ComparisonOperator.BETWEEN && compOp != ComparisonOperator.NOT_BETWEEN)
            {
                jFirst = new JSONObject();
                if (firstPeriod != null)
                {
                    jFirst.put("prompt", jFirstPrompt);
                    if (setOp == SetOperator.JOINERS)
                        jFirst.put("periodType", PeriodType.MIN.getLiteral());
                    else if (setOp == SetOperator.LEAVERS)
                        jFirst.put("periodType", PeriodType.MAX.getLiteral());
                    else if (setOp == SetOperator.MEMBERS || setOp == SetOperator.MEMBERS_AT)
                        jFirst.put("periodType", PeriodType.COMPLEX.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
            } else
            {
                // BETWEEN / NOT_BETWEEN need two operands
                jFirst = new JSONObject();
                jSecond = new JSONObject();
                if (firstPeriod != null)
                {
                    jFirst.put("prompt", jFirstPrompt);
                    jFirst.put("type", 2);
                    jFirst.put("periodType", periodType.getLiteral());
                } else
                {
                    jFirst.put("type", 1);
                }
                if (secondPeriod != null)
                {
                    jSecond.put("prompt", jSecondPrompt);
                    jSecond.put("type", 2);
                    jSecond.put("periodType", periodType.getLiteral());
                } else
                {
                    jSecond.put("type", 1);
                }
            }
        }
        if (jFirst != null || jSecond != null)
        {
            JSONArray operands = new JSONArray();
            operands.put(jFirst);
            if (jSecond != null)
                operands.put(jSecond);
            jroot.put("operands", operands);
        }
    }

    public static void buildJsUnvPromptOperand(DataSource ds, DataSourceElement dse, UniversePromptOperand unvPromptOperand, JSONObject jroot) throws JSONException 
    {
        JSONObject jObj = new JSONObject();
        jroot.put("prompt", jObj);
        jObj.put("isUnvPrompt", true);

        jObj.put("Uuid", unvPromptOperand.getPromptIdentifier());

        String prUuid = unvPromptOperand.getPromptIdentifier();
        Prompt p = getUniversePromptByUuid(ds, unvPromptOperand.getPromptIdentifier());
        if (p != null)
        {
            jObj.put("promptTxt", p.getQuestion());
            jObj.put("originalPromptTxt", p.getQuestion());
        }
        
        // Set UserPosition (optional)
        if (unvPromptOperand.isSetUserPosition()) {
            jObj.put("userPos", unvPromptOperand.getUserPosition());
        }

        buildJsPromptOperand(ds, unvPromptOperand, prUuid, jObj);
    }

    public static Prompt getUniversePromptByUuid(DataSource ds, String uuid) throws JSONException
    {
        List<Prompt> prompts = ds.getPrompts();
        if (prompts.size() > 0)
        {
            for (Prompt p : prompts)
            {
                if (p.getIdentifier().equalsIgnoreCase(uuid))
                    return p;
            }
        } 
        else
        {
            return null;
        }
        return null;
    }

    private boolean guessIsLovOperand(List<AnswerValue> values)
    {
        if (values == null)
        {
            return false;
        }
        for (Iterator<AnswerValue> iterator = values.iterator(); iterator.hasNext();)
        {
            AnswerValue value = iterator.next();
            if (value instanceof HierarchicalValue)
            {
                continue;
            }
            Field keyField = value.getKeyField();
            if (keyField == null)
            {
                return false;
            }
            if (keyField.getType() == FieldType.STRING)
            {
                String keyField_ = keyField.getString();
                if (keyField_ == null || keyField_.length() == 0)
                {
                    return false;
                }
            } else
            {
                if (keyField.getObject() == null)
                {
                    return false;
                }
            }
        }
        return true;
    }
}
