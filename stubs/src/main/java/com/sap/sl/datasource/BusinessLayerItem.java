// Stand-in of the platform: an item of a universe's business layer
package com.sap.sl.datasource;

import org.eclipse.emf.ecore.EObject;

public interface BusinessLayerItem extends EObject {
    String getIdentifier();

    String getName();

    String getDescription();

    String getPath();
}
