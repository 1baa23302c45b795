// Stand-in of the platform: the storage of document states (storage tokens).
package com.torvevia.rebean.wi.services;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.torvevia.sdk.core.context.IContext;

public class IStorageManagerService {
    public int getStorageTokenMaxStackSize(IContext context) { return PlatformData.get().getJSONObject("configuration").getInt("storageTokenStackSize"); }
}
