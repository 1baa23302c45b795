// Stand-in of the platform: what the repository knows of a shared object (a report element published for reuse).
package com.sap.sharedobjects.component.webi;

import java.util.Date;

public interface IWebISharedObjectInfo {
    String getSharedObjectCuID();

    String getSharedObjectName();

    int getSharedObjectFolderId();

    String getSharedObjectDescription();

    String getSharedObjectLocalizedDescription();

    String getSharedObjectKeyword();

    int getSharedObjectVersion();

    String getSharedObjectOwner();

    Date getSharedObjectCreationDate();

    Date getSharedObjectLastUpdate();
}
