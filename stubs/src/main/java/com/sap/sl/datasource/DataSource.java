// Stand-in of the platform: a universe (data source) with its business layer
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DataSource extends EObject {
    DataSourceHeader getHeader();

    DataSourceElement getDataSourceElement(String identifier);

    EList<BusinessLayerItem> getBusinessLayerItemFlatList();

    EList<Prompt> getPrompts();

    QueryCapability getQueryCapability();

    int getMaxRowsRetrieved();

    int getMaxRetrievalTime();
}
