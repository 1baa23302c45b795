// Stand-in of the platform: the root of a universe outline
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.TreeNode;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class PerspectiveImpl extends MinimalEObjectImpl.Container implements TreeNode {
    private final EList<TreeNode> children = new BasicEList<>();

    public EList<TreeNode> getChildren() { return children; }
}
