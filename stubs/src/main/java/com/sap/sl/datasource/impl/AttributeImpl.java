// Stand-in of the platform: a detail (attribute) of a dimension or measure of a universe of the data file
package com.sap.sl.datasource.impl;

import com.sap.sl.datasource.Attribute;
import com.sap.sl.datasource.BusinessObject;
import org.json.JSONObject;

public class AttributeImpl extends BusinessObjectImpl implements Attribute {
    public AttributeImpl(JSONObject data) { super(data); }

    public BusinessObject getParent() { return (BusinessObject) eContainer(); }
}
