/*
 * Turns a PluginActivityInfo, the per-activity launch settings of a plugin, into a flat JSON
 * string and back. Both directions use the same keys, so a stored entry can be restored. fromJson
 * returns null when parsing raises a JSONException, so callers must check the result.
 */
package com.vivo.adloadsdk.manager.entity;

import android.text.TextUtils;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.JsonHelper;
import com.vivo.adloadsdk.loader.PluginActivityInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginActivityInfoConverter extends JsonConverter<PluginActivityInfo> {
    @Override // com.vivo.adloadsdk.manager.entity.JsonConverter
    public String toJson(PluginActivityInfo pluginActivityInfo) {
        HashMap hashMap = new HashMap();
        hashMap.put("name", pluginActivityInfo.name);
        hashMap.put("launchMode", Integer.valueOf(pluginActivityInfo.launchMode));
        hashMap.put("theme", Integer.valueOf(pluginActivityInfo.theme));
        hashMap.put("softInputMode", Integer.valueOf(pluginActivityInfo.softInputMode));
        hashMap.put("configChanges", Integer.valueOf(pluginActivityInfo.configChanges));
        hashMap.put("screenOrientation", Integer.valueOf(pluginActivityInfo.screenOrientation));
        // A null or empty processName leaves the key out of the JSON entirely.
        String processName = pluginActivityInfo.processName;
        if (!TextUtils.isEmpty(processName)) {
            hashMap.put("processName", processName);
        }
        return new JSONObject(hashMap).toString();
    }

    @Override // com.vivo.adloadsdk.manager.entity.JsonConverter
    public PluginActivityInfo fromJson(String json) {
        PluginActivityInfo pluginActivityInfo = new PluginActivityInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            pluginActivityInfo.name = JsonHelper.getString("name", jsonObject);
            pluginActivityInfo.launchMode = JsonHelper.getInt("launchMode", jsonObject);
            pluginActivityInfo.theme = JsonHelper.getInt("theme", jsonObject);
            pluginActivityInfo.softInputMode = JsonHelper.getInt("softInputMode", jsonObject);
            pluginActivityInfo.configChanges = JsonHelper.getInt("configChanges", jsonObject);
            pluginActivityInfo.screenOrientation = JsonHelper.getInt("screenOrientation", jsonObject);
            // Read even though toJson may have omitted this key; the stored value then depends on
            // how JsonHelper.getString handles a missing key.
            pluginActivityInfo.processName = JsonHelper.getString("processName", jsonObject);
            return pluginActivityInfo;
        } catch (JSONException e) {
            // Logged at warn level, while the other converters here log at error level.
            AdLogger.warn("PluginActivityInfoConverter", "fromJson error", e);
            return null;
        }
    }
}
