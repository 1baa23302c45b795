// Stand-in of the platform: the periods of a calendar business set
package com.sap.sl.datasource;

import org.eclipse.emf.common.util.EList;

public interface BusinessCalendar {
    EList<Period> getPeriods();
}
