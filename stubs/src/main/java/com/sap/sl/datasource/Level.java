// Stand-in of the platform: a level of a hierarchy
package com.sap.sl.datasource;

public interface Level extends BusinessObject {

}
