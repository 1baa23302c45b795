// Stand-in of the platform: the report engine's configuration (fonts, skins) of the data file.
package com.torvevia.rebean.wi.services;

import com.crystaldecisions.sdk.occa.infostore.PlatformData;
import com.torvevia.rebean.wi.model.engine.settings.IFontMapping;
import com.torvevia.rebean.wi.model.engine.settings.ISkin;
import com.torvevia.rebean.wi.model.engine.settings.PlatformType;
import com.torvevia.rebean.wi.model.engine.settings.SkinType;
import com.torvevia.sdk.core.context.IContext;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class IConfigurationService {
    private static JSONObject configuration() { return PlatformData.get().getJSONObject("configuration"); }

    public int getDefaultBatchSize(IContext context) { return configuration().getInt("lovBatchSize"); }

    public IFontMapping[] getInstalledFontNames(IContext context, PlatformType platform) {
        JSONArray fonts = configuration().getJSONArray("fonts");
        IFontMapping[] mappings = new IFontMapping[fonts.length()];
        for (int i = 0; i < mappings.length; i++) mappings[i] = new IFontMapping(fonts.getJSONArray(i).getString(0), fonts.getJSONArray(i).getString(1));
        return mappings;
    }

    public List<ISkin> getSkins(IContext context, SkinType type) {
        List<ISkin> skins = new ArrayList<>();
        JSONArray list = configuration().getJSONObject("skins").optJSONArray(type.name());
        for (int i = 0; list != null && i < list.length(); i++) skins.add(new ISkin(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("image")));
        return skins;
    }
}
