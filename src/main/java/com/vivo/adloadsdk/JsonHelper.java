package com.vivo.adloadsdk;

import com.vivo.baselib.common.JsonUtilLib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values by key. The get methods give 0 or null when the key is missing, JSON null or of
 * another type; the opt methods give the caller's default instead.
 */
public class JsonHelper {

    private JsonHelper() {
    }

    public static int getInt(String key, JSONObject json) {
        return optInt(key, json, 0);
    }

    public static long getLong(String key, JSONObject json) {
        return optLong(key, json, 0L);
    }

    public static String getString(String key, JSONObject json) {
        return JsonUtilLib.getString(key, json, null);
    }

    public static JSONArray getJsonArray(String key, JSONObject json) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJsonObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static int optInt(String key, JSONObject json, int defValue) {
        return json == null ? defValue : json.optInt(key, defValue);
    }

    public static long optLong(String key, JSONObject json, long defValue) {
        return json == null ? defValue : json.optLong(key, defValue);
    }
}
