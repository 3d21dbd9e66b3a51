/*
 * A thin wrapper over one private SharedPreferences file for ints and strings. Each
 * getPluginInstance call builds a new wrapper over the same file.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad library's global settings, kept in one SharedPreferences file.
 */
public class VivoLibAdGlobalSp {
    private static final String SP_NAME = "vivo_lib_ad_global";

    private final SharedPreferences sp;

    private VivoLibAdGlobalSp(SharedPreferences sp) {
        this.sp = sp;
    }

    public static VivoLibAdGlobalSp getPluginInstance(Context context) {
        // Falls back to the given context when it has no application context, so the same file is
        // opened either way.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new VivoLibAdGlobalSp(app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, while a read right after sees the new value from
        // memory.
        sp.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
