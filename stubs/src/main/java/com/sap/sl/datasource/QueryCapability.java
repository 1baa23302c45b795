// Stand-in of the platform: what queries on a data source can do
package com.sap.sl.datasource;

public interface QueryCapability {
    FilterCapability getFilterCapability();
}
