// Stand-in of the platform: the result objects of a custom data source
package com.sap.sl.cdp.customdatasource;

import org.eclipse.emf.common.util.BasicEList;

public class CDPResultObjectList extends BasicEList<CDPResultObject> {

}
