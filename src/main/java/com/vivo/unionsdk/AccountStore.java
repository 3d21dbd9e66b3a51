package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the uid of the last account that signed in. Without a context (a login result that
 * arrives before init) nothing is kept.
 */
public class AccountStore {
    private static final String PREFS_NAME = "com.vivo.unionsdk.account";
    private static final String KEY_UID = "uid";

    private final SharedPreferences mPrefs;

    private AccountStore(Context context) {
        mPrefs = context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AccountStore getInstance(Context context) {
        return new AccountStore(context == null ? null : context.getApplicationContext());
    }

    public void saveUid(String uid) {
        if (mPrefs != null) {
            mPrefs.edit().putString(KEY_UID, uid).apply();
        }
    }
}
