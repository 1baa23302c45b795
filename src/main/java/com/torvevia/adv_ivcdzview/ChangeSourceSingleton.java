/*
 * Serializable holder for a change-source processor together with the data source info and
 * parameter list it works on. The getters and setters do no checks, so any value, including null,
 * is stored and returned as given.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.app.changesource.ChangeSourceProcessor;
import com.torvevia.rebean.wi.app.changesource.dsomapping.SourceProxy;
import com.sap.sl.datasourceinfo.DataSourceInfo;
import com.sap.sl.parameter.Parameter;

import java.io.Serializable;
import java.util.List;

public class ChangeSourceSingleton implements Serializable
{

    /**
     * Transient, so after the object is serialized and restored the engine is null and must be set
     * again through setEngine; only dataSourceInfo and parameters take part in serialization.
     */
    private transient ChangeSourceProcessor engine;
    private transient SourceProxy.TargetValidationPolicy policy;
    private DataSourceInfo dataSourceInfo;
    private List<Parameter> parameters;
    
    public ChangeSourceSingleton ()
    {
    
    }

    public ChangeSourceProcessor getEngine ()
    {
        return engine;
    }

    public void setEngine (ChangeSourceProcessor engine)
    {
        this.engine = engine;
    }

    public DataSourceInfo getDataSourceInfo ()
    {
        return dataSourceInfo;
    }

    public void setDataSourceInfo (DataSourceInfo dataSourceInfo)
    {
        this.dataSourceInfo = dataSourceInfo;
    }

    public List<Parameter> getParameters ()
    {
        return parameters;
    }

    public void setParameters (List<Parameter> parameters)
    {
        this.parameters = parameters;
    }

}
