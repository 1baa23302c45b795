// Stand-in of the platform: builds sub-query and ranking conditions
package com.sap.sl.queryspec.util;

import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.queryspec.AnalyticalFunction;
import com.sap.sl.queryspec.AnalyticalFunctionType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConditionType;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.RankCondition;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.sap.sl.queryspec.util.factories.ResultObjectFactory;
import java.util.List;

public class QuerySpecHelper {
    /** A sub-query condition on the left objects, whose sub-query returns the right objects. */
    public static ComparisonCondition createSubQueryFilter(BOQuery query, ConditionOperatorNode parent, List<String> leftIdentifiers,
            ComparisonOperator operator, CorrelationType correlationType, List<String> rightIdentifiers, ConditionTreeNode subQueryConditions) {
        ComparisonCondition condition = QuerySpecFactoryHelper.addComparisonConditionNode(query, parent);
        condition.setConditionType(ConditionType.SUB_QUERY);
        condition.setComparisonOperator(operator);
        condition.setCorrelationType(correlationType);
        condition.setItemIdentifier(leftIdentifiers.get(0));
        condition.getSecondaryItemsIdentifiers().addAll(leftIdentifiers.subList(1, leftIdentifiers.size()));
        BOSubQuery subQuery = new BOSubQuery();
        subQuery.setCorrelationType(correlationType);
        for (String id : rightIdentifiers) subQuery.getResultObjects().add(ResultObjectFactory.createResultObject(id));
        subQuery.getConditionPart().setConditionTree(subQueryConditions);
        SubQueryOperand operand = new SubQueryOperand();
        operand.setSubQuery(subQuery);
        condition.getOperands().add(operand);
        return condition;
    }

    /** A ranking condition on the object: its sub-query ranks it by the rank object, per the partition objects. */
    public static BOSubQuery addRankSubQueryCondition(BOQuery query, ConditionOperatorNode parent, AnalyticalFunctionType type, boolean prompt,
            String promptQuestion, int count, int sampleSize, String objectIdentifier, String rankIdentifier, List<String> partitionIdentifiers) {
        ComparisonCondition condition = QuerySpecFactoryHelper.addComparisonConditionNode(query, parent);
        boolean percent = type == AnalyticalFunctionType.TOP_PERCENT || type == AnalyticalFunctionType.BOTTOM_PERCENT;
        condition.setConditionType(percent ? ConditionType.PERCENT_RANK : ConditionType.RANK);
        condition.setComparisonOperator(ComparisonOperator.IN_LIST);
        condition.setItemIdentifier(objectIdentifier);
        BOSubQuery subQuery = new BOSubQuery();
        subQuery.getResultObjects().add(ResultObjectFactory.createResultObject(objectIdentifier));
        SubQueryOperand subQueryOperand = new SubQueryOperand();
        subQueryOperand.setSubQuery(subQuery);
        condition.getOperands().add(subQueryOperand);
        RankCondition rank = new RankCondition();
        rank.setConditionType(condition.getConditionType());
        rank.setItemIdentifier(objectIdentifier);
        rank.setComparisonOperator(ComparisonOperator.LESS_OR_EQUAL);
        AnalyticalFunction function = new AnalyticalFunction();
        function.setFunctionType(type);
        function.setOrderByIdentifier(rankIdentifier);
        if (partitionIdentifiers != null) function.getPartitionByIdentifiers().addAll(partitionIdentifiers);
        rank.setAnalyticalFunction(function);
        if (prompt) {
            QueryPromptOperand operand = new QueryPromptOperand();
            operand.setQuestion(promptQuestion);
            rank.getOperands().add(operand);
        } else {
            ConstantOperand operand = new ConstantOperand();
            operand.getMembers().add(ParameterHelper.createFlatValue(String.valueOf(count), String.valueOf(count)));
            rank.getOperands().add(operand);
        }
        ConditionOperatorNode root = QuerySpecFactoryHelper.createConditionOperatorNode(subQuery, LogicalOperator.AND);
        ConditionDataNode node = new ConditionDataNode();
        node.setCondition(rank);
        root.getChildren().add(node);
        return subQuery;
    }
}
