// Stand-in of the platform: the plan of a data provider, computed from its query specification: an SQL script per query, combined as the queries are
package com.sap.sl.queryexecutionplan.impl;

import com.sap.sl.datasource.AggregationFunction;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.datasource.DataType;
import com.sap.sl.datasource.Measure;
import com.sap.sl.datasource.impl.BusinessObjectImpl;
import com.sap.sl.parameter.AnswerValue;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.OperatorType;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryexecutionplan.QueryExecutionPlanNode;
import com.sap.sl.queryspec.AnalyticalFunction;
import com.sap.sl.queryspec.AnalyticalFunctionType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ConditionDataNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.RankCondition;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.UniversePromptOperand;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * In this stub the plan is built in the constructor rather than fetched: each data query of the
 * specification's tree becomes one SQL script, and each operator node combines its children's
 * scripts, so isCustom can compare each script with the text it started from.
 */
public class QueryExecutionPlanImpl extends MinimalEObjectImpl.Container implements QueryExecutionPlan {
    /** The SQL of the comparison operators, in their order. */
    private static final String[] SQL = { "=", "<>", ">", ">=", "<", "<=", "BETWEEN", "NOT BETWEEN", "IN", "NOT IN", "IS NULL", "IS NOT NULL", "LIKE", "NOT LIKE", "IN", "NOT IN", "EXISTS" };
    private final QueryExecutionPlanNode tree;

    public QueryExecutionPlanImpl(DataSource ds, QuerySpec spec) { tree = node(ds, spec.getQueriesTree()); }

    public QueryExecutionPlanNode getQueryExecPlanTree() { return tree; }

    /** The plan's root, as eAllContents walks it. */
    @Override
    public EList<EObject> eContents() { return tree == null ? new BasicEList<>() : new BasicEList<>(List.of(tree)); }

    /** Whether the user changed a script of the plan. */
    public boolean isCustom() {
        // eAllContents reaches the scripts only through the eContents overrides here and in the
        // operator nodes.
        for (TreeIterator<EObject> i = eAllContents(); i.hasNext(); ) if (i.next() instanceof NativeQueryNode n && n.isCustom()) return true;
        return false;
    }

    private static QueryExecutionPlanNode node(DataSource ds, QueryTreeNode node) {
        if (node instanceof QueryOperatorNode on) {
            OperatorNodeImpl op = new OperatorNodeImpl(OperatorType.valueOf(on.getQueryOperator().name()));
            for (QueryTreeNode child : on.getChildren()) op.getChildren().add(node(ds, child));
            return op;
        }
        return node instanceof QueryDataNode dn ? new NativeQueryNodeImpl(select(ds, dn.getBOQuery())) : null;
    }

    /** SELECT the result objects (measures aggregated) FROM their tables WHERE the conditions, GROUP BY the others when some are aggregated. */
    private static String select(DataSource ds, BOQuery q) {
        Set<String> tables = new TreeSet<>();
        List<String> columns = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        for (ResultObject ro : q.getResultObjects()) {
            columns.add(column(ds, ro.getIdentifier(), tables, true));
            if (!(ds.getDataSourceElement(ro.getIdentifier()) instanceof Measure)) groups.add(columns.get(columns.size() - 1));
        }
        ConditionTreeNode conditions = q.getConditionPart().getConditionTree();
        String where = conditions == null ? "" : where(ds, conditions, tables);
        // GROUP BY is left out when no column or every column is aggregated: a dimension with a
        // summed measure groups by the dimension, while two dimensions and no measure give none.
        return "SELECT " + String.join(", ", columns) + "\nFROM " + String.join(", ", tables) + (where.isEmpty() ? "" : "\nWHERE " + where)
                + (groups.isEmpty() || groups.size() == columns.size() ? "" : "\nGROUP BY " + String.join(", ", groups));
    }

    /** The object's column (its table noted), a measure's aggregated when asked. */
    private static String column(DataSource ds, String id, Set<String> tables, boolean aggregate) {
        DataSourceElement e = ds.getDataSourceElement(id);
        String sql = e instanceof BusinessObjectImpl o ? o.getSql() : id;
        if (sql.contains(".")) tables.add(sql.substring(0, sql.indexOf('.')));
        AggregationFunction f = e instanceof Measure m ? m.getDefaultAggregation() : AggregationFunction.NONE;
        return aggregate && f != AggregationFunction.NONE ? f.name().replace("AVERAGE", "AVG") + "(" + sql + ")" : sql;
    }

    private static String where(DataSource ds, ConditionTreeNode node, Set<String> tables) {
        if (node instanceof ConditionDataNode) return node.getCondition() instanceof ComparisonCondition c ? condition(ds, c, tables) : "";
        List<String> parts = new ArrayList<>();
        for (ConditionTreeNode child : node.getChildren()) {
            String part = where(ds, child, tables);
            if (!part.isEmpty()) parts.add(part);
        }
        String joined = String.join(node.getLogicalOperator() == LogicalOperator.OR ? " OR " : " AND ", parts);
        return parts.size() > 1 ? "(" + joined + ")" : joined;
    }

    private static String condition(DataSource ds, ComparisonCondition c, Set<String> tables) {
        if (c instanceof RankCondition rc) {
            AnalyticalFunction f = rc.getAnalyticalFunction();
            List<String> partition = new ArrayList<>();
            for (String id : f.getPartitionByIdentifiers()) partition.add(column(ds, id, tables, false));
            AnalyticalFunctionType t = f.getFunctionType();
            boolean top = t == AnalyticalFunctionType.TOP || t == AnalyticalFunctionType.TOP_PERCENT;
            return "RANK() OVER (" + (partition.isEmpty() ? "" : "PARTITION BY " + String.join(", ", partition) + " ") + "ORDER BY " + column(ds, f.getOrderByIdentifier(), tables, true)
                    + (top ? " DESC" : " ASC") + ") <= " + operands(ds, rc, tables, false).get(0) + (t == AnalyticalFunctionType.TOP || t == AnalyticalFunctionType.BOTTOM ? "" : " PERCENT");
        }
        DataSourceElement e = ds.getDataSourceElement(c.getItemIdentifier());
        List<String> values = operands(ds, c, tables, !(e instanceof BusinessObject o && o.getDataType() == DataType.NUMERIC));
        // SQL is indexed by the operator's ordinal, so its entries must keep the order of the
        // operator's constants.
        String left = column(ds, c.getItemIdentifier(), tables, false) + " " + SQL[c.getComparisonOperator().ordinal()];
        return switch (c.getComparisonOperator()) {
            case IS_NULL, NOT_IS_NULL -> left;
            case BETWEEN, NOT_BETWEEN -> left + " " + values.get(0) + " AND " + values.get(1);
            case IN_LIST, NOT_IN_LIST, BOTH, EXCEPT, EXISTS -> left + " (" + String.join(", ", values) + ")";
            default -> left + " " + String.join(", ", values);
        };
    }

    /** Constants (quoted when asked), other objects' columns, prompts and sub-queries. */
    private static List<String> operands(DataSource ds, ComparisonCondition c, Set<String> tables, boolean quote) {
        List<String> values = new ArrayList<>();
        for (Operand o : c.getOperands()) {
            // Constants are quoted with inner quotes doubled, so it's becomes 'it''s'; an item of
            // numeric type gets its constants bare.
            if (o instanceof ConstantOperand k) for (AnswerValue v : k.getMembers()) values.add(quote ? "'" + v.getCaptionField().getValue().replace("'", "''") + "'" : v.getCaptionField().getValue());
            else if (o instanceof ObjectOperand oo) values.add(column(ds, oo.getObjectIdentifier(), tables, false));
            else if (o instanceof QueryPromptOperand p) values.add("@Prompt('" + p.getQuestion() + "')");
            else if (o instanceof UniversePromptOperand p) values.add("@Prompt(" + p.getPromptIdentifier() + ")");
            else if (o instanceof SubQueryOperand s) values.add(select(ds, s.getSubQuery()).replace("\n", " "));
        }
        return values;
    }
}
