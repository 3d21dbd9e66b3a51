package com.vivo.unionsdk;

import android.text.TextUtils;

/**
 * Tells the game's own activities from those of the platform and ad libraries, which lifecycle
 * tracking leaves out.
 */
public class ActivityFilter {
    private static final String[] LIBRARY_PACKAGES = {
            "com.vivo.unionsdk.", "com.vivo.sdkplugin.", "com.vivo.mobilead.", "com.vivo.ad."
    };

    private ActivityFilter() {
    }

    public static boolean isGameActivity(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        for (String prefix : LIBRARY_PACKAGES) {
            if (className.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
