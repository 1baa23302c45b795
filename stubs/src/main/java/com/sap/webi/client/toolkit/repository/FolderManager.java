// Stand-in of the platform: creates and deletes folders of the data file.
package com.sap.webi.client.toolkit.repository;

public class FolderManager {
    public int manageFolder(ItemSpecInfo spec) { return ResourceManager.manage("folders", spec); }
}
