// Stand-in of the platform: a period of a calendar business set
package com.sap.sl.datasource;

public interface Period {
    long getStartDate();

    long getEndDate();
}
