/*
 * Stores a PluginReceiverInfo as JSON, with its name and its action list packed into one
 * semicolon-separated string that fromJson unpacks again. fromJson returns null if parsing raises
 * a JSONException.
 */
package com.vivo.adloadsdk.manager.entity;

import android.text.TextUtils;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.JsonHelper;
import com.vivo.adloadsdk.loader.PluginReceiverInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginReceiverInfoConverter extends JsonConverter<PluginReceiverInfo> {
    @Override // com.vivo.adloadsdk.manager.entity.JsonConverter
    public String toJson(PluginReceiverInfo pluginReceiverInfo) {
        HashMap hashMap = new HashMap();
        hashMap.put("name", pluginReceiverInfo.name);
        // Each action is followed by ";", so ["a","b"] becomes "a;b;". An action that itself
        // contains ";" is split in two when read back.
        StringBuilder sb = new StringBuilder();
        List<String> actions = pluginReceiverInfo.actions;
        if (actions != null) {
            for (String action : actions) {
                sb.append(action);
                sb.append(";");
            }
        }
        hashMap.put("action", sb.toString());
        return new JSONObject(hashMap).toString();
    }

    @Override // com.vivo.adloadsdk.manager.entity.JsonConverter
    public PluginReceiverInfo fromJson(String json) {
        PluginReceiverInfo pluginReceiverInfo = new PluginReceiverInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            pluginReceiverInfo.name = JsonHelper.getString("name", jsonObject);
            String actions = JsonHelper.getString("action", jsonObject);
            // String.split drops trailing empty strings, so "a;b;" gives ["a","b"], and
            // Arrays.asList returns a fixed-size list. An empty string leaves actions unset.
            if (!TextUtils.isEmpty(actions)) {
                pluginReceiverInfo.actions = Arrays.asList(actions.split(";"));
            }
            return pluginReceiverInfo;
        } catch (JSONException e) {
            AdLogger.error("PluginReceiverInfoConverter", "fromJson error", e);
            return null;
        }
    }
}
