package com.vivo.baselib.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtilLib {
    public static final String TAG = "JsonUtil";

    private JsonUtilLib() {
    }

    /**
     * Does nothing when the object is null or the key is empty. Exceptions are swallowed.
     */
    public static void put(JSONObject jSONObject, String str, int i) {
        if (jSONObject != null && !TextUtils.isEmpty(str)) {
            try {
                jSONObject.put(str, i);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Returns null when the key is empty, the object is null, or the key is missing or JSON null.
     */
    public static String getString(String str, JSONObject jSONObject, String str2) {
        if (TextUtils.isEmpty(str) || jSONObject == null || jSONObject.isNull(str)) {
            return null;
        }
        try {
            return jSONObject.getString(str);
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * Exceptions are swallowed. A null str2 removes any existing mapping for str.
     */
    public static void put(JSONObject jSONObject, String str, String str2) {
        if (jSONObject == null) {
            return;
        }
        try {
            jSONObject.put(str, str2);
        } catch (Exception unused) {
        }
    }
}
