// Stand-in of the platform: an attribute (detail) of an object
package com.sap.sl.datasource;

public interface Attribute extends BusinessObject {
    BusinessObject getParent();
}
