package com.vivo.unionsdk.utils;

import org.json.JSONObject;

/**
 * Null-safe reads from server JSON: a missing key or a null object gives the default.
 */
public class JsonParser {

    private JsonParser() {
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    // Accepts true/false and their text forms; anything else is false.
    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }
}
