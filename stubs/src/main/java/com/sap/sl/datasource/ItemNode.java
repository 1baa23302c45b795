// Stand-in of the platform: an outline node holding a business layer item
package com.sap.sl.datasource;

public interface ItemNode extends TreeNode {
    BusinessLayerItem getItem();
}
