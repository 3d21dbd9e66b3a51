/*
 * Null-tolerant helpers for writing and reading org.json objects that swallow exceptions instead
 * of passing them on.
 */
package com.vivo.baselib.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtilLib {
    public static final String TAG = "JsonUtil";

    private JsonUtilLib() {
    }

    /**
     * Does nothing when json is null or key is empty.
     */
    public static void put(JSONObject json, String key, int value) {
        if (json != null && !TextUtils.isEmpty(key)) {
            try {
                json.put(key, value);
            } catch (Exception unused) {
            }
        }
    }

    public static String getString(String key, JSONObject json, String str2) {
        // isNull is true for both a missing key and an explicit JSON null. Those cases, an empty
        // key and a null object all return null.
        if (TextUtils.isEmpty(key) || json == null || json.isNull(key)) {
            return null;
        }
        try {
            return json.getString(key);
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * Exceptions are swallowed. A null value removes any existing mapping for key.
     */
    public static void put(JSONObject json, String key, String value) {
        // A null object makes this call a no-op.
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception unused) {
        }
    }
}
