// Stand-in of the platform: a business set
package com.sap.sl.datasource;

public interface BusinessSet extends DataSourceElement {
    SetType getSetType();

    BusinessCalendar getCalendar();

    BusinessObject getSubjectBusinessObject();
}
