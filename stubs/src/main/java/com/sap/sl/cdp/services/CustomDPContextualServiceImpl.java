// Stand-in of the platform: the service of file (Excel, text) and free-hand SQL data providers, on their data sources of the data file
package com.sap.sl.cdp.services;

import com.sap.sl.cdp.customdatasource.CDPResultObject;
import com.sap.sl.cdp.customdatasource.CDPResultObjectList;
import com.sap.sl.cdp.customdatasource.CustomDataSourceObjectFactory;
import com.sap.sl.cdp.dataprovider.CDPQueryProperties;
import com.sap.sl.cdp.dataprovider.CustomDPEditOptions;
import com.sap.sl.cdp.dataprovider.CustomDataProviderState;
import com.sap.sl.dataprovider.DataProvider;
import com.sap.sl.datasource.Attribute;
import com.sap.sl.datasource.BusinessLayerItem;
import com.sap.sl.datasource.BusinessObject;
import com.sap.sl.datasource.Dimension;
import com.sap.sl.datasource.Measure;
import com.sap.sl.datasource.ObjectType;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.sdk.dataprovider.service.DataProviderContextualService;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CustomDPContextualServiceImpl extends DataProviderContextualService implements CustomDPContextualService {
    private final Map<DataProvider, CDPResultObjectList> updated = new WeakHashMap<>();

    public CDPQueryProperties getQueryProperties(DataProvider dp, CustomDataProviderState state) { return () -> getDPEditOptions(dp, state); }

    /**
     * The state is ignored here, so the existing and edited options are the same; the platform
     * reads the options of the chosen state.
     */
    public CustomDPEditOptions getDPEditOptions(DataProvider dp, CustomDataProviderState state) {
        CustomDPEditOptions options = new CustomDPEditOptions();
        options.setRefreshable(dp.getEditOptions().isRefreshable());
        return options;
    }

    public QueryParameters getQueryParameters(DataProvider dp) { return getQuerySpec(dp).getQueryParameters(); }

    public void setQueryParameters(DataProvider dp, QueryParameters parameters) { getQuerySpec(dp).setQueryParameters(parameters); }

    /** The objects of the data source (a detail linked to its dimension), or those last updated. */
    public synchronized CDPResultObjectList getCDPResultObjects(DataProvider dp) {
        if (updated.containsKey(dp)) return updated.get(dp);
        CDPResultObjectList list = new CDPResultObjectList();
        for (BusinessLayerItem item : getDataSource(dp).getBusinessLayerItemFlatList()) {
            BusinessObject bo = (BusinessObject) item;
            CDPResultObject ro = CustomDataSourceObjectFactory.createCDPResultObject(bo);
            ro.setDataType(bo.getDataType());
            ro.setQualification(bo instanceof Measure ? ObjectType.MEASURE : bo instanceof Dimension ? ObjectType.DIMENSION : ObjectType.ATTRIBUTE);
            if (bo instanceof Measure m) ro.setAggregateFunction(m.getDefaultAggregation());
            if (bo instanceof Attribute a && a.getParent() != null) ro.setLinkedDimension(CustomDataSourceObjectFactory.createCDPResultObject(a.getParent()));
            list.add(ro);
        }
        return list;
    }

    public synchronized void updateCDPDataSourceObjects(List<CDPResultObject> resultObjects, DataProvider dp) {
        CDPResultObjectList list = new CDPResultObjectList();
        list.addAll(resultObjects);
        updated.put(dp, list);
    }
}
