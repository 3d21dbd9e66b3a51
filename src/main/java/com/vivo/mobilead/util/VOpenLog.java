package com.vivo.mobilead.util;

import android.util.Log;

/**
 * Log of the ad SDK's open interface, used by the app for its own messages.
 */
public class VOpenLog {

    private VOpenLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
