// Stand-in of the platform: what a list of values is built from
package com.sap.sl.lov;

public enum LovType {
    DATASOURCE, LOV_OBJECT, CUSTOM;
}
