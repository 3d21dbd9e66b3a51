package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform code's own preferences file: the consent flag stored under the package name, the
 * model list results and the time the shortcut list was last loaded.
 */
public class SdkPreferences {
    private static final String PREFS_NAME = "com.vivo.unionsdk.prefs";
    private static final String KEY_SHORTCUT_LOAD_TIME = "shortcutLoadTime";
    private final SharedPreferences mPrefs;

    private SdkPreferences(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SdkPreferences getInstance(Context context) {
        // The context caches the file, so a fresh wrapper per call stays cheap and always follows
        // the current application.
        return new SdkPreferences(context.getApplicationContext());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public long getShortcutLoadTime() {
        return mPrefs.getLong(KEY_SHORTCUT_LOAD_TIME, 0L);
    }

    public void setShortcutLoadTime(long time) {
        mPrefs.edit().putLong(KEY_SHORTCUT_LOAD_TIME, time).apply();
    }
}
