// Stand-in of the platform: the dictionary of a workspace: an expression for each result object of each data provider's query
package com.sap.sl.dictionary.service;

import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.dictionary.AttributeExpression;
import com.sap.sl.dictionary.DPExpression;
import com.sap.sl.dictionary.Dictionary;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import com.sap.sl.workspace.DocumentWorkspace;
import com.sap.sl.workspace.Workspace;
import com.torvevia.sdk.core.Core;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DictionaryServiceImpl implements DictionaryService {
    public Dictionary getDictionary(Workspace workspace) {
        DataProviderContextualService service = (DataProviderContextualService) Core.getService(DataProviderContextualService.class);
        Map<String, List<DPExpression>> expressions = new LinkedHashMap<>();
        for (DataProvider dp : ((DocumentWorkspace) workspace).getDataProviders()) {
            List<DPExpression> list = new ArrayList<>();
            add(dp.getID(), service.getQuerySpec(dp).getQueriesTree(), list);
            expressions.put(dp.getID(), list);
        }
        return new Dictionary() {
            public Map<String, List<DPExpression>> getExpressions() { return expressions; }

            public DPExpression getDPExpressionByID(String id) {
                for (List<DPExpression> list : expressions.values()) for (DPExpression e : list) if (e.getID().equals(id)) return e;
                return null;
            }
        };
    }

    /** An expression "dpId.objectId" for each object that the queries of the tree return, once. */
    private static void add(String dpId, QueryTreeNode node, List<DPExpression> list) {
        if (node instanceof QueryOperatorNode on) for (QueryTreeNode child : on.getChildren()) add(dpId, child, list);
        if (!(node instanceof QueryDataNode dn)) return;
        for (ResultObject ro : dn.getBOQuery().getResultObjects()) {
            String id = dpId + "." + ro.getIdentifier();
            if (list.stream().anyMatch(e -> e.getID().equals(id))) continue;
            list.add(new DPExpression() {
                public String getID() { return id; }

                public String getDataProviderID() { return dpId; }

                public String getDataSourceObjectID() { return ro.getIdentifier(); }

                public List<AttributeExpression> getAttributes() { return new ArrayList<>(); }
            });
        }
    }
}
