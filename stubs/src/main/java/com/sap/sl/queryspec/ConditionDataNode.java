// Stand-in of the platform: a leaf of a condition tree: one condition
package com.sap.sl.queryspec;

public class ConditionDataNode extends ConditionTreeNode {

}
