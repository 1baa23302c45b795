// Stand-in of the platform: an element of a data source
package com.sap.sl.datasource;

import org.eclipse.emf.ecore.EObject;

public interface DataSourceElement extends EObject {
    String getIdentifier();

    String getName();

    String getDescription();
}
