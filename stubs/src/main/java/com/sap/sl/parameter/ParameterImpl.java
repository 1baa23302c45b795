// Stand-in of the platform: a parameter of a data provider of the data file ("prompts"), with how it is answered and its list of values.
package com.sap.sl.parameter;

import com.sap.sl.common.CommonFactory;
import com.sap.sl.common.Field;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.lov.LovProperties;
import com.sap.sl.member.Member;
import com.sap.sl.member.MemberFactory;
import com.sap.sl.queryexecutionplan.util.ParameterAnswerFactory;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParameterImpl implements Parameter, AnswerInformation, AnswerLovInformation, LovProperties {
    /** The parameters of each data provider of the open documents: its own and those linked to it. */
    public static final Map<DataProvider, List<Parameter>> OF_DATA_PROVIDER = Collections.synchronizedMap(new WeakHashMap<>());
    protected final JSONObject data;
    private final DataProvider dataProvider;
    private final EList<String> dpLink = new BasicEList<>();
    private final EList<Parameter> dependencies = new BasicEList<>();
    private final Answer defaultAnswer;
    private Answer previousAnswer;

    ParameterImpl(JSONObject data, DataProvider dataProvider) {
        this.data = data;
        this.dataProvider = dataProvider;
        for (Object link : data.optJSONArray("dpLink", new JSONArray())) dpLink.add((String) link);
        defaultAnswer = data.has("default") ? answer(data.getJSONArray("default")) : null;
    }

    /** The parameters of the "prompts" of the data providers' entries, their nested prompts ("dependencies") found by id. */
    public static List<Parameter> load(List<DataProvider> dataProviders) {
        Map<String, ParameterImpl> byId = new LinkedHashMap<>();
        for (DataProvider dp : dataProviders)
            for (Object o : dp.getData().optJSONArray("prompts", new JSONArray())) {
                JSONObject p = (JSONObject) o;
                String kind = p.optString("kind");
                byId.put(p.getString("id"), kind.equals("context") ? new ContextParameterImpl(p, dp) : kind.equals("keyDate") ? new SapBwKeyDateVariableImpl(p, dp) : new PromptParameterImpl(p, dp));
            }
        for (ParameterImpl p : byId.values()) for (Object id : p.data.optJSONArray("dependencies", new JSONArray())) p.dependencies.add(byId.get(id));
        for (DataProvider dp : dataProviders) {
            List<Parameter> linked = new ArrayList<>();
            for (ParameterImpl p : byId.values()) if (p.dataProvider == dp || p.dpLink.contains(dp.getID())) linked.add(p);
            OF_DATA_PROVIDER.put(dp, linked);
        }
        return new ArrayList<>(byId.values());
    }

    /** A value of the data file (a caption, or [caption, key]) in the parameter's data type. */
    private FlatValue value(Object v) {
        JSONArray pair = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
        return ParameterHelper.createFlatValue(field(pair.getString(0)), pair.length() > 1 ? ParameterHelper.field(pair.getString(1)) : null);
    }

    private Field field(String text) {
        Field f = CommonFactory.eINSTANCE.createField();
        switch (getDataType()) {
            case NUMERIC -> f.setDouble(Double.valueOf(text));
            case DATE, DATE_TIME -> f.setDateTime(Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant()));
            default -> f.setString(text);
        }
        return f;
    }

    private Answer answer(JSONArray values) {
        Answer answer;
        if (getAnswerType() == AnswerType.INTERVAL) answer = ParameterAnswerFactory.createIntervalAnswer(this, value(values.get(0)), value(values.get(1)));
        else if (isMultipleEntries()) {
            MultiValueAnswer multi = ParameterAnswerFactory.createMultiAnswer(this);
            for (Object v : values) multi.getAnswerValues().add(value(v));
            answer = multi;
        } else answer = ParameterAnswerFactory.createSingleAnswer(this, value(values.get(0)));
        answer.setDefinitive(data.optBoolean("definitive"));
        return answer;
    }

    /** The values of an answer: their captions (their keys when entered by hand, without caption). */
    public static List<Object> values(Answer answer) {
        List<AnswerValue> values = new ArrayList<>();
        if (answer instanceof SingleValueAnswer) values.add(((SingleValueAnswer) answer).getAnswerValue());
        if (answer instanceof MultiValueAnswer) values.addAll(((MultiValueAnswer) answer).getAnswerValues());
        if (answer instanceof IntervalAnswer) values.addAll(List.of(((IntervalAnswer) answer).getInterval().getLowValue(), ((IntervalAnswer) answer).getInterval().getHighValue()));
        if (answer instanceof ComplexAnswer) for (Range r : ((ComplexAnswer) answer).getRanges()) values.addAll(r.getHighValue() == null ? List.of(r.getLowValue()) : List.of(r.getLowValue(), r.getHighValue()));
        List<Object> objects = new ArrayList<>();
        for (AnswerValue v : values) objects.add((v.getCaptionField() != null ? v.getCaptionField() : v.getKeyField()).getObject());
        return objects;
    }

    /** Whether the answer keeps to the list of values when the parameter is constrained to it. */
    public boolean accepts(Answer answer) {
        if (!isConstrainedToListOfValues()) return true;
        List<Object> lov = new ArrayList<>();
        for (Member m : getMembers(dataProvider)) lov.add(m.getCaptionField().getObject());
        return lov.containsAll(values(answer));
    }

    /**
     * The members of the list of values, sorted: the listed values, or the distinct values of the column of the data provider's rows,
     * keeping the rows whose column of each answered nested prompt holds one of its answer's values.
     */
    public List<Member> getMembers(DataProvider dp) {
        Map<Object, FlatValue> values = new TreeMap<>();
        Object lov = data.get("lov");
        if (lov instanceof JSONArray) for (Object v : (JSONArray) lov) values.put(value(v).getCaptionField().getObject(), value(v));
        else {
            List<Object> columns = dp.getData().getJSONArray("columns").toList();
            rows: for (Object r : dp.getData().getJSONArray("rows")) {
                JSONArray row = (JSONArray) r;
                for (Parameter n : dependencies) {
                    ParameterImpl nested = (ParameterImpl) n;
                    int c = columns.indexOf(nested.data.opt("lov"));
                    if (c >= 0 && nested.previousAnswer != null && !values(nested.previousAnswer).contains(nested.field(row.getString(c)).getObject())) continue rows;
                }
                FlatValue v = value(row.getString(columns.indexOf(lov)));
                values.put(v.getCaptionField().getObject(), v);
            }
        }
        List<Member> members = new ArrayList<>();
        for (FlatValue v : values.values()) {
            Member m = MemberFactory.eINSTANCE.createMember();
            m.setCaptionField(v.getCaptionField());
            m.setKeyField(v.getKeyField());
            members.add(m);
        }
        return members;
    }

    public DataProvider getDataProvider() { return dataProvider; }

    public String getIdentifier() { return data.getString("id"); }

    public String getName() { return data.optString("name", null); }

    public String getPromptText() { return data.getString("text"); }

    public boolean isOptional() { return data.optBoolean("optional"); }

    public String getDpId() { return dataProvider.getID(); }

    public EList<String> getDpLink() { return dpLink; }

    public EList<Parameter> getDependencies() { return dependencies; }

    public AnswerInformation getAnswerInformation() { return this; }

    public AnswerType getAnswerType() { return AnswerType.valueOf(data.optString("answerType", "SINGLE_VALUE")); }

    public SelectionType getSelectionType() { return getAnswerType() == AnswerType.SINGLE_VALUE && isMultipleEntries() ? SelectionType.MULTI_VALUE : SelectionType.valueOf(getAnswerType().name()); }

    public DataType getDataType() { return DataType.valueOf(data.optString("dataType", "TEXT")); }

    public String getInputMask() { return data.optString("mask", null); }

    public boolean isMultipleEntries() { return data.optBoolean("multiple"); }

    public boolean isWithListOfValues() { return data.has("lov"); }

    public boolean isConstrainedToListOfValues() { return data.optBoolean("constrained", isWithListOfValues()); }

    public AnswerLovInformation getLovInformation() { return isWithListOfValues() ? this : null; }

    public boolean isWithKeyValues() { return data.optBoolean("withKey"); }

    public Answer getDefaultAnswer() { return defaultAnswer; }

    public Answer getPreviousAnswer() { return previousAnswer; }

    public void setPreviousAnswer(Answer answer) { previousAnswer = answer; }

    /** A list of values on a column is the column's object of the data provider; a listed one is the parameter's own. */
    public String getLovID() { return data.get("lov") instanceof String ? getDpId() + "." + data.getString("lov") : getIdentifier(); }

    /** The title of the list of values' one column: the data provider's column, else the parameter's name. */
    public String getLovTitle() { return data.get("lov") instanceof String ? data.getString("lov") : data.optString("name", getPromptText()); }

    public LovProperties getLovProperties() { return this; }

    public boolean isHierarchical() { return false; }

    /** A list of values on a column is read again from the rows; a listed one stays as it is. */
    public boolean isRefreshable() { return data.get("lov") instanceof String; }

    public boolean isWithParameters() { return !dependencies.isEmpty(); }

    public boolean isDelegatedSearchMandatory() { return false; }

    public boolean isUserDelegatedSearchAllowed() { return false; }

    public boolean isUserSearchOnKeyAllowed() { return isWithKeyValues(); }

    public boolean isAnyLevelSelectionSupported() { return isHierarchical(); }

    public boolean isCustomLevelSelectionSupported() { return isHierarchical(); }

    public int getColumnMappingIndex() { return 0; }

    public int getLevelMappingIndex() { return 0; }

    public int getLevelCount() { return 1; }
}
