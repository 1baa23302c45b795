// Stand-in of the platform: a shared object's information, kept as the JSON entry of the data file (or the fields set to change).
package com.sap.sharedobjects.component.webi.impl;

import com.sap.sharedobjects.component.webi.IWebISharedObjectInfo;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

public class WebISharedObjectInfo implements IWebISharedObjectInfo {
    private final JSONObject entry;

    public WebISharedObjectInfo() { this(new JSONObject()); }

    public WebISharedObjectInfo(JSONObject entry) {
        this.entry = entry;
    }

    /** The fields, as in the data file's "sharedObjects" entries. */
    public JSONObject getEntry() { return entry; }

    public String getSharedObjectCuID() { return entry.optString("SI_CUID", null); }

    public void setSharedObjectCuID(String cuid) { entry.put("SI_CUID", cuid); }

    public String getSharedObjectName() { return entry.optString("SI_NAME", null); }

    public void setSharedObjectName(String name) { entry.put("SI_NAME", name); }

    public int getSharedObjectFolderId() { return entry.optInt("SI_PARENTID"); }

    public void setSharedObjectFolderId(int folderId) { entry.put("SI_PARENTID", folderId); }

    public String getSharedObjectDescription() { return entry.optString("description"); }

    public void setSharedObjectDescription(String description) { entry.put("description", description); }

    public String getSharedObjectLocalizedDescription() { return entry.optString("localizedDescription", getSharedObjectDescription()); }

    public String getSharedObjectKeyword() { return entry.optString("keywords"); }

    public void setSharedObjectKeyword(String keywords) { entry.put("keywords", keywords); }

    public void setPersonalCategoryIDs(List<Integer> ids) { entry.put("personalCategories", ids); }

    public void setCorporateCategoryIDs(List<Integer> ids) { entry.put("categories", ids); }

    public int getSharedObjectVersion() { return entry.optInt("version"); }

    public String getSharedObjectOwner() { return entry.optString("owner"); }

    public Date getSharedObjectCreationDate() { return date("created"); }

    public Date getSharedObjectLastUpdate() { return date("updated"); }

    private Date date(String key) {
        return entry.has(key) ? Date.from(LocalDate.parse(entry.getString(key)).atStartOfDay(ZoneOffset.UTC).toInstant()) : null;
    }
}
