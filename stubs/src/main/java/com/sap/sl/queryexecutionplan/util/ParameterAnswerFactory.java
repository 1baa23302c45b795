// Stand-in of the platform: creates answers to parameters
package com.sap.sl.queryexecutionplan.util;

import com.sap.sl.common.Field;
import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.parameter.ComplexAnswer;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.HierarchicalValue;
import com.sap.sl.parameter.Interval;
import com.sap.sl.parameter.IntervalAnswer;
import com.sap.sl.parameter.MultiValueAnswer;
import com.sap.sl.parameter.Parameter;
import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.parameter.Range;
import com.sap.sl.parameter.SingleValueAnswer;
import com.sap.sl.parameter.SkippedAnswer;
import java.util.List;

public class ParameterAnswerFactory {
    /**
     * Every answer made here gets its parameter set through this helper.
     */
    private static <A extends Answer> A answer(Parameter parameter, A answer) {
        answer.setParameter(parameter);
        return answer;
    }

    public static FlatValue createFlatValue(String caption, String key) { return ParameterHelper.createFlatValue(caption, key); }

    public static FlatValue createFlatValue(Field caption, Field key) { return ParameterHelper.createFlatValue(caption, key); }

    public static HierarchicalValue createHierarchicalValue(Field caption, Field key) {
        HierarchicalValue value = new HierarchicalValue();
        value.setCaptionField(caption);
        value.setKeyField(key);
        return value;
    }

    public static SingleValueAnswer createSingleAnswer(Parameter parameter, AnswerValue value) {
        SingleValueAnswer answer = answer(parameter, new SingleValueAnswer());
        answer.setAnswerValue(value);
        return answer;
    }

    public static SingleValueAnswer createSingleAnswer(Parameter parameter, String caption, String key) {
        return createSingleAnswer(parameter, createFlatValue(caption, key));
    }

    public static SingleValueAnswer createSingleAnswer(Parameter parameter, Field caption, Field key) {
        return createSingleAnswer(parameter, createFlatValue(caption, key));
    }

    public static MultiValueAnswer createMultiAnswer(Parameter parameter) { return answer(parameter, new MultiValueAnswer()); }

    public static void addValue(MultiValueAnswer answer, String caption, String key) { answer.getAnswerValues().add(createFlatValue(caption, key)); }

    public static void addValue(MultiValueAnswer answer, Field caption, Field key) { answer.getAnswerValues().add(createFlatValue(caption, key)); }

    public static IntervalAnswer createIntervalAnswer(Parameter parameter, AnswerValue low, AnswerValue high) {
        IntervalAnswer answer = answer(parameter, new IntervalAnswer());
        Interval interval = new Interval();
        interval.setLowValue(low);
        interval.setHighValue(high);
        answer.setInterval(interval);
        return answer;
    }

    public static ComplexAnswer createComplexAnswer(Parameter parameter, List<Range> ranges) {
        ComplexAnswer answer = answer(parameter, new ComplexAnswer());
        answer.getRanges().addAll(ranges);
        return answer;
    }

    public static SkippedAnswer createSkippedAnswer(Parameter parameter) { return answer(parameter, new SkippedAnswer()); }
}
