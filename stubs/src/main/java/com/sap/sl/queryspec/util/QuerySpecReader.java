// Stand-in of the platform: reads the query of a data provider of the data file ("query") into a query specification
package com.sap.sl.queryspec.util;

import com.sap.sl.datasource.DataSource;
import com.sap.sl.datasource.DataSourceElement;
import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.queryspec.AnalyticalFunctionType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BooleanQueryProperty;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.IntQueryProperty;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperator;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.queryspec.QueryPromptOperand;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.queryspec.DrillScopeObject;
import com.sap.sl.queryspec.util.factories.DrillScopeFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.sap.sl.queryspec.util.factories.ResultObjectFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySpecReader {
    /**
     * A query: resultObjects, scope (object ids), filter ({"and"|"or": [..]} or a condition), properties; or a combination:
     * {"combine": "UNION"|"MINUS"|"INTERSECT", "queries": [..]}. No query: an empty specification.
     */
    public static QuerySpec read(DataSource ds, JSONObject query) {
        QuerySpec spec = new QuerySpec();
        if (query == null) return spec;
        spec.setQueriesTree(node(ds, query));
        JSONObject props = query.optJSONObject("properties");
        if (props != null) properties(spec.getQueryParameters(), props);
        return spec;
    }

    private static QueryTreeNode node(DataSource ds, JSONObject query) {
        if (query.has("combine")) {
            QueryOperatorNode node = new QueryOperatorNode();
            node.setQueryOperator(QueryOperator.valueOf(query.getString("combine")));
            JSONArray queries = query.getJSONArray("queries");
            for (int i = 0; i < queries.length(); i++) node.getChildren().add(node(ds, queries.getJSONObject(i)));
            return node;
        }
        BOQuery q = new BOQuery();
        q.setName(query.optString("name", "Query"));
        JSONArray ids = query.optJSONArray("resultObjects");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            ResultObject ro = ResultObjectFactory.createResultObject(ids.getString(i));
            ro.setName(name(ds, ids.getString(i)));
            q.getResultObjects().add(ro);
        }
        ids = query.optJSONArray("scope");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            DrillScopeObject o = DrillScopeFactory.createDrillScopeObject(ids.getString(i));
            o.setName(name(ds, ids.getString(i)));
            q.getDrillScopeObjects().add(o);
        }
        if (query.has("filter")) conditions(ds, q, QuerySpecFactoryHelper.createConditionOperatorNode(q, LogicalOperator.AND), query.getJSONObject("filter"));
        QueryDataNode node = new QueryDataNode();
        node.setBOQuery(q);
        return node;
    }

    /** A group gives the node its operator and its items; a condition is added to the node. */
    private static void conditions(DataSource ds, BOQuery q, ConditionOperatorNode node, JSONObject filter) {
        String group = filter.has("or") ? "or" : filter.has("and") ? "and" : null;
        if (group == null) {
            condition(ds, q, node, filter);
            return;
        }
        node.setLogicalOperator(LogicalOperator.valueOf(group.toUpperCase()));
        JSONArray items = filter.getJSONArray(group);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.has("and") || item.has("or")) {
                ConditionOperatorNode child = new ConditionOperatorNode();
                node.getChildren().add(child);
                conditions(ds, q, child, item);
            } else condition(ds, q, node, item);
        }
    }

    /** A rank ({"rank": "TOP", "by": id, "count": n}) or a comparison with values, lov (caption, key), compareTo (an object) or prompt. */
    private static void condition(DataSource ds, BOQuery q, ConditionOperatorNode parent, JSONObject c) {
        String id = c.getString("object");
        if (c.has("rank")) {
            QuerySpecHelper.addRankSubQueryCondition(q, parent, AnalyticalFunctionType.valueOf(c.getString("rank")), false, null, c.getInt("count"), 0, id, c.getString("by"), null);
            return;
        }
        ComparisonCondition cc = QuerySpecFactoryHelper.addComparisonConditionNode(q, parent);
        cc.setItemIdentifier(id);
        cc.setItemName(name(ds, id));
        cc.setComparisonOperator(ComparisonOperator.valueOf(c.getString("operator")));
        JSONArray values = c.has("values") ? c.getJSONArray("values") : c.optJSONArray("lov");
        if (values != null) {
            ConstantOperand o = new ConstantOperand();
            for (int i = 0; i < values.length(); i++) {
                JSONObject v = values.optJSONObject(i);
                o.getMembers().add(v == null ? ParameterHelper.createFlatValue(values.getString(i), null) : ParameterHelper.createFlatValue(v.getString("caption"), v.getString("key")));
            }
            cc.getOperands().add(o);
        }
        if (c.has("compareTo")) {
            ObjectOperand o = new ObjectOperand();
            o.setObjectIdentifier(c.getString("compareTo"));
            o.setName(name(ds, o.getObjectIdentifier()));
            cc.getOperands().add(o);
        }
        JSONObject p = c.optJSONObject("prompt");
        if (p != null) {
            QueryPromptOperand o = new QueryPromptOperand();
            o.setQuestion(p.getString("question"));
            o.setLovIdentifier(id);
            o.setWithLov(p.optBoolean("lov", true));
            o.setPersistent(p.optBoolean("persistent"));
            o.setOptional(p.optBoolean("optional"));
            if (p.has("position")) o.setUserPosition(p.getInt("position"));
            cc.getOperands().add(o);
        }
    }

    private static void properties(QueryParameters p, JSONObject props) {
        if (props.has("maxRows")) limit(p.getMaxRowsRetrievedProperty(), props.getInt("maxRows"));
        if (props.has("maxTime")) limit(p.getMaxRetrievalTimeInSecondsProperty(), props.getInt("maxTime"));
        p.setSamplingMode(SamplingMode.valueOf(props.optString("sampling", "NONE")));
        p.setSampleSize(props.optInt("sampleSize"));
        flag(p.getDuplicatedRowsProperty(), props.optBoolean("duplicateRows"));
        flag(p.getRemoveEmptyRowsProperty(), props.optBoolean("removeEmptyRows"));
        flag(p.getRightTrim(), props.optBoolean("rightTrim"));
        flag(p.getResetContextOnRefreshProperty(), props.optBoolean("resetContext"));
        if (props.has("stripQuery")) {
            p.setStripQueryProperty(new BooleanQueryProperty());
            flag(p.getStripQueryProperty(), props.getBoolean("stripQuery"));
        }
    }

    private static void limit(IntQueryProperty property, int value) {
        property.setActivated(true);
        property.setValue(value);
    }

    private static void flag(BooleanQueryProperty property, boolean value) {
        property.setActivated(value);
        property.setValue(value);
    }

    private static String name(DataSource ds, String id) {
        DataSourceElement e = ds == null ? null : ds.getDataSourceElement(id);
        return e != null ? e.getName() : id;
    }
}
