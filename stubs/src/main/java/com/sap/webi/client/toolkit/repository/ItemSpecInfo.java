// Stand-in of the platform: what to do to a folder or category (action 0 creates, 1 deletes).
package com.sap.webi.client.toolkit.repository;

public class ItemSpecInfo {
    int itemId;
    int parentId;
    int type;
    int action;
    String newName;

    public void setItemId(int itemId) { this.itemId = itemId; }

    public void setParentId(int parentId) { this.parentId = parentId; }

    public void setType(int type) { this.type = type; }

    public void setAction(int action) { this.action = action; }

    public void setNewName(String newName) { this.newName = newName; }
}
