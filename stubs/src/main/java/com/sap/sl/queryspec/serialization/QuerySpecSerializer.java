// Stand-in of the platform: writes a query specification as XML
package com.sap.sl.queryspec.serialization;

import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.QueryDataNode;
import com.sap.sl.queryspec.QueryOperatorNode;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryTreeNode;
import com.sap.sl.queryspec.ResultObject;

public class QuerySpecSerializer {
    public static String toXML(QuerySpec querySpec) {
        StringBuilder xml = new StringBuilder("<QuerySpec>");
        write(querySpec.getQueriesTree(), xml);
        return xml.append("</QuerySpec>").toString();
    }

    private static void write(QueryTreeNode node, StringBuilder xml) {
        if (node instanceof QueryDataNode) {
            BOQuery query = ((QueryDataNode) node).getBOQuery();
            xml.append("<BOQuery name=\"").append(query.getName()).append("\">");
            for (ResultObject ro : query.getResultObjects()) xml.append("<ResultObject id=\"").append(ro.getIdentifier()).append("\"/>");
            xml.append("</BOQuery>");
        } else if (node instanceof QueryOperatorNode) {
            xml.append("<QueryOperatorNode operator=\"").append(((QueryOperatorNode) node).getQueryOperator()).append("\">");
            for (QueryTreeNode child : ((QueryOperatorNode) node).getChildren()) write(child, xml);
            xml.append("</QueryOperatorNode>");
        }
    }
}
