/*
 * Converts a BasePlugin to and from a JSON string using the same keys as BasePlugin's JSON
 * constructor: "pluginSv", "pluginApiVersion", "applyNetType", "url" and "md5". fromJson returns
 * null instead of throwing when parsing raises a JSONException.
 */
package com.vivo.adloadsdk.manager.entity;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePluginConverter extends JsonConverter<BasePlugin> {
    @Override // com.vivo.adloadsdk.manager.entity.JsonConverter
    public BasePlugin fromJson(String json) {
        BasePlugin basePlugin = new BasePlugin();
        try {
            JSONObject jsonObject = new JSONObject(json);
            basePlugin.pluginVersion = JsonHelper.getInt("pluginSv", jsonObject);
            basePlugin.pluginApiVersion = JsonHelper.getInt("pluginApiVersion", jsonObject);
            JSONArray netTypeArray = JsonHelper.getJsonArray("applyNetType", jsonObject);
            // netTypes stays null when the array is absent, so the loop condition also checks
            // netTypeArray before touching the list.
            ArrayList netTypes = netTypeArray == null ? null : new ArrayList();
            for (int i = 0; netTypeArray != null && i < netTypeArray.length(); i++) {
                // getInt throws on a non-numeric entry, where BasePlugin's constructor would store
                // 0. That sends the whole conversion to the catch block, so it returns null.
                netTypes.add(Integer.valueOf(netTypeArray.getInt(i)));
            }
            basePlugin.applyNetTypes = netTypes;
            basePlugin.url = JsonHelper.getString("url", jsonObject);
            basePlugin.md5 = JsonHelper.getString("md5", jsonObject);
            return basePlugin;
        } catch (JSONException e) {
            AdLogger.error("BasePluginConverter", "fromJson error", e);
            return null;
        }
    }

    @Override // com.vivo.adloadsdk.manager.entity.JsonConverter
    public String toJson(BasePlugin basePlugin) {
        // Fields are gathered into a HashMap and handed to JSONObject, so the key order in the
        // output follows that map's iteration rather than the order of these puts.
        HashMap hashMap = new HashMap();
        hashMap.put("pluginSv", Integer.valueOf(basePlugin.pluginVersion));
        hashMap.put("pluginApiVersion", Integer.valueOf(basePlugin.pluginApiVersion));
        hashMap.put("applyNetType", basePlugin.applyNetTypes);
        hashMap.put("url", basePlugin.url);
        hashMap.put("md5", basePlugin.md5);
        return new JSONObject(hashMap).toString();
    }
}
