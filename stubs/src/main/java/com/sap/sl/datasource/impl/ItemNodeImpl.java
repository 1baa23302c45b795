// Stand-in of the platform: an outline node holding an item
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.ItemNode;
import com.sap.sl.datasource.TreeNode;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class ItemNodeImpl extends MinimalEObjectImpl.Container implements ItemNode {
    private final EList<TreeNode> children = new BasicEList<>();
    private BusinessLayerItem item;

    public EList<TreeNode> getChildren() { return children; }

    public BusinessLayerItem getItem() { return item; }
}
