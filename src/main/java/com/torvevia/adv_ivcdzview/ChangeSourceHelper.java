/*
 * Turns a JSON configuration into a data source info object and chooses the string used to change
 * a document's data source. createDataSourceInfo reads "dataSourceType" and resolves it to an
 * IDataSourceProvider constant by its literal. It then branches on that constant to pick the
 * factory that builds the result and the other keys it reads. An unrecognized type gives null
 * instead of an exception. The two static getters choose between a header's key and its identifier
 * based on the header's data source type.
 */
package com.torvevia.adv_ivcdzview;

import com.sap.json.JSONObject;
import com.sap.sl.common.util.CommonFactory;
import com.sap.sl.datasource.DataSourceHeader;
import com.sap.sl.datasourceinfo.DataSourceInfo;
import com.sap.sl.datasourceinfo.DataSourceType;
import com.sap.sl.datasourceinfo.DirectOlapAccessDataSourceInfoFactory;
import com.sap.sl.datasourceinfo.DirectRelationalAccessDataSourceInfoFactory;
import com.sap.sl.datasourceinfo.RepositoryDataSourceInfo;
import com.sap.sl.datasourceinfo.UniverseDataSourceInfoFactory;
import com.sap.sl.olap.ConnectionSpecification;
import com.sap.sl.repository.item.info.CmsItemInfo;
import com.sap.sl.repository.item.info.RepositoryItemInfoFactory;

/**
 * Create a data source info based on provided configuration
 *
 */
public class ChangeSourceHelper {

    /**
     * Each constant wraps one DataSourceType; the lookups scan the constants in declaration order.
     */
    public static enum IDataSourceProvider
    {
        QT          (DataSourceType.QT),
        DSL         (DataSourceType.DSL),
        DirectAccess(DataSourceType.DIRECT_ACCESS),
        OPEN        (DataSourceType.OPEN);


        private DataSourceType dsType;

        IDataSourceProvider(DataSourceType dsType)
        {
            this.dsType = dsType;
        }

        /**
         * A direct access type with subtype "DirectOlapAccess" maps to OPEN before the scan, even
         * though OPEN wraps a different type. Otherwise the first constant with the same type is
         * returned, or null when none matches.
         */
        public static IDataSourceProvider fromDataSourceType(DataSourceType dsType, String DataSourceSubType)
        {
            if(dsType == DataSourceType.DIRECT_ACCESS && "DirectOlapAccess".equals(DataSourceSubType))
            {
                return IDataSourceProvider.OPEN;
            }

            for (IDataSourceProvider provider : getDataSourceProviders())
            {
                if(provider.getDataSourceType() == dsType)
                {
                    return provider;
                }
            }

            return null;
        }

        /**
         * Matches the type literal exactly, case included; no match, including a null type,
         * returns null.
         */
        public static IDataSourceProvider fromString(String type)
        {
            for (IDataSourceProvider provider : getDataSourceProviders())
            {
                if(provider.getDataSourceType().getLiteral().equals(type))
                {
                    return provider;
                }
            }

            return null;
        }

        public DataSourceType getDataSourceType()
        {
            return dsType;
        }

        public String getDataSourceTypeString()
        {
            return dsType.getLiteral();
        }

        /**
         * values() returns a new array on every call.
         */
        public static IDataSourceProvider[] getDataSourceProviders() {
            return values();
        }

    }

    /**
     * Creates a DataSourceInfo object from a configuration.
     * @param config
     *
     * @return DataSourceInfo created from the configuration
     * @throws Exception if the configuration doesn't contain the relevant information for the data source type specified
     */
    public static DataSourceInfo createDataSourceInfo(JSONObject config) throws Exception
    {
        DataSourceInfo result = null;

        String strProvider = config.getString("dataSourceType");

        IDataSourceProvider dsProvider = IDataSourceProvider.fromString(strProvider);
        if (dsProvider == null) return null;

        switch (dsProvider)
        {
            case QT:
            case DSL:
            {
                // 0 selects an XI universe. Any other value reads "dataSourceSubType", which
                // defaults to -1 when absent; for example, unvDataSourceType 1 with no subtype
                // gives -1 and so a DSL universe.
                int unvType = config.getInt( "unvDataSourceType" );
                String unvCUID = config.getString( "unvCUID" );
                CmsItemInfo cii = RepositoryItemInfoFactory.INSTANCE.createCmsItemInfo(unvCUID, null);

                if (unvType == 0)
                {
                    result = UniverseDataSourceInfoFactory.INSTANCE.createXiUniverseDataSourceInfo(cii);
                }
                else
                {
                    int dslDataSourceType = config.optInt("dataSourceSubType", -1);
                    if (dslDataSourceType == 5) { //BICS DataSource Type
                        result = UniverseDataSourceInfoFactory.INSTANCE.createBicsAuthoredUniverseDataSourceInfo(cii);
                    } else {
                        result = UniverseDataSourceInfoFactory.INSTANCE.createDslUniverseDataSourceInfo(cii);
                    }
                }
                break;
            }
            case DirectAccess:
            {
                // A serialized data source, when present, is used as is and every other key is
                // ignored. An empty string is still passed to deserialize here, unlike in the OPEN
                // branch.
                String serializedDataSource = config.optString("dsSerialized", null);

                if (serializedDataSource != null)
                {
                    result = CommonFactory.deserialize(serializedDataSource, DataSourceInfo.class);

                    break;
                }

                String cuid = config.getString( "cuid" );
                CmsItemInfo cii = RepositoryItemInfoFactory.INSTANCE.createCmsItemInfo(cuid, null);
                // A "cubeName" key selects the catalog-and-cube form, with "catalogName" optional
                // and null when absent; otherwise only the CMS item is used.
                if ( config.has( "cubeName" ) )
                {
                    String strCatalogName = config.optString("catalogName", null);
                    String strCubeName = config.getString( "cubeName" );

                    result = DirectOlapAccessDataSourceInfoFactory.INSTANCE.createDirectOlapAccessDataSourceInfo( cii, strCatalogName, strCubeName);
                }
                else
                {
                    result = DirectOlapAccessDataSourceInfoFactory.INSTANCE.createDirectOlapAccessDataSourceInfo( cii );
                }
                break;
            }
            case OPEN:
            {
                String serializedDataSource = config.optString("dsSerialized", null);

                // Only a non-empty serialized data source short-circuits this branch.
                if (serializedDataSource != null && !serializedDataSource.isEmpty())
                {
                    result = CommonFactory.deserialize(serializedDataSource, DataSourceInfo.class);

                    break;
                }

                String cuid = config.getString( "cuid" );
                CmsItemInfo cii = RepositoryItemInfoFactory.INSTANCE.createCmsItemInfo(cuid, null);

                String connSpec = config.optString("connectionSpec", null);

                // Without a connection spec, a relational source is built from the required schema
                // and table names and an optional catalog. With one, the spec is deserialized and
                // an OLAP source is built from it.
                if (connSpec == null)
                {
                    String strSchema = config.getString("schemaName");
                    String strTable = config.getString("tableName");
                    String strCatalog = config.optString("catalogName", null);

                    result = DirectRelationalAccessDataSourceInfoFactory.INSTANCE.createDirectRelationalAccessDataSourceInfo(cii, strCatalog, strSchema, strTable);
                }
                else
                {
                    ConnectionSpecification specs = CommonFactory.deserialize(connSpec, ConnectionSpecification.class);
                    result = DirectOlapAccessDataSourceInfoFactory.INSTANCE.createDirectOlapAccessDataSourceInfo(cii, specs);
                }
                break;
            }
            default:
                return null;
        }

        return result;
    }

    /**
     * Get the Identifier used to change the data source of a document
     * @param ds   the data source information object
     *
     * @return identifier to be used to change the data source
     */
    public static String getDataSourceIdentifier(DataSourceHeader ds)
    {
        // QT and DSL sources are addressed by key, all other types by identifier.
        switch (ds.getDataSourceInfo().getDataSourceType())
        {
            case QT:
            case DSL:
            {
                return ds.getKey();
            }
            default:
                return ds.getIdentifier();
        }
    }

    /**
     * Get the Key used to change the data source of a document
     * @param ds   the data source information object
     *
     * @return Key information to be used to change the data source
     */
    public static String getDataSourceKey(DataSourceHeader ds)
    {
        // The key is returned only for a QT or DSL type whose info is also a
        // RepositoryDataSourceInfo. A QT or DSL source with another info class falls back to the
        // identifier, which getDataSourceIdentifier would not do.
        boolean isDSLorQT = false;

        switch (ds.getDataSourceInfo().getDataSourceType())
        {
            case QT:
            case DSL:
            {
                isDSLorQT = true;
                break;
            }
            default:
                isDSLorQT = false;
                break;
        }

        DataSourceInfo datasource = ds.getDataSourceInfo();

        if(isDSLorQT
           && datasource != null
           && datasource instanceof RepositoryDataSourceInfo)
        {
            return ds.getKey();
        }
        else
        {
            return ds.getIdentifier();
        }
    }
}
