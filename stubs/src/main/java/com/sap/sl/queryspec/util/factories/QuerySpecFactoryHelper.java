// Stand-in of the platform: adds conditions and condition nodes to queries
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.Condition;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionPart;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.PredefinedCondition;
import com.sap.sl.queryspec.SetComparisonCondition;
import org.eclipse.emf.common.util.EList;

public class QuerySpecFactoryHelper {
    private static <C extends Condition> C add(ConditionOperatorNode parent, C condition) {
        ConditionDataNode node = new ConditionDataNode();
        node.setCondition(condition);
        parent.getChildren().add(node);
        return condition;
    }

    public static ComparisonCondition addComparisonConditionNode(BOQuery query, ConditionOperatorNode parent) {
        return add(parent, new ComparisonCondition());
    }

    public static PredefinedCondition addPredefinedConditionNode(BOQuery query, ConditionOperatorNode parent) {
        return add(parent, new PredefinedCondition());
    }

    public static SetComparisonCondition addSetComparisonConditionNode(BOQuery query, ConditionOperatorNode parent) {
        return add(parent, new SetComparisonCondition());
    }

    /** A new AND/OR node, the sub-query's condition tree when it has none, else a child of it. */
    public static ConditionOperatorNode createConditionOperatorNode(BOQuery query, LogicalOperator operator) {
        ConditionOperatorNode node = new ConditionOperatorNode();
        node.setLogicalOperator(operator);
        ConditionTreeNode tree = query.getConditionPart().getConditionTree();
        if (tree == null) query.getConditionPart().setConditionTree(node);
        else tree.getChildren().add(node);
        return node;
    }
    /** A new AND/OR node inserted under the given node (at the index, -1 for last), or as the root of the condition part. */
    public static ConditionTreeNode insertCondition(ConditionPart part, LogicalOperator operator, ConditionTreeNode parent, int index) {
        ConditionOperatorNode node = new ConditionOperatorNode();
        node.setLogicalOperator(operator);
        if (parent == null && part.getConditionTree() == null) part.setConditionTree(node);
        else {
            EList<ConditionTreeNode> children = (parent != null ? parent : part.getConditionTree()).getChildren();
            children.add(index < 0 ? children.size() : index, node);
        }
        return node;
    }
}
