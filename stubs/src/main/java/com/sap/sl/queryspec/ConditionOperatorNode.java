// Stand-in of the platform: an AND/OR of conditions
package com.sap.sl.queryspec;

public class ConditionOperatorNode extends ConditionTreeNode {

}
