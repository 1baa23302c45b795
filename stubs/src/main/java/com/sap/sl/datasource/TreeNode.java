// Stand-in of the platform: a node of a universe outline
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface TreeNode extends EObject {
    EList<TreeNode> getChildren();
}
