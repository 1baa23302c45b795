// Stand-in of the platform: the kind of a business object
package com.sap.sl.datasource;

public enum ObjectType {
    DIMENSION, MEASURE, ATTRIBUTE;
}
