// Stand-in of the platform: an outline folder
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.TreeNode;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class FolderNodeImpl extends MinimalEObjectImpl.Container implements TreeNode {
    private final EList<TreeNode> children = new BasicEList<>();
    private String name = "";
    private String description;

    public EList<TreeNode> getChildren() { return children; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
}
