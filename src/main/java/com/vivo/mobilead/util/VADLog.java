/*
 * Static wrappers over Log that turn each message into a string first, and fall back to this
 * class's own tag when only a throwable is given.
 */
package com.vivo.mobilead.util;

import android.util.Log;

/**
 * Log wrapper of the ad start-up code.
 */
public class VADLog {
    private static final String TAG = "VADLog";

    private VADLog() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable th) {
        Log.e(tag, String.valueOf(msg), th);
    }

    public static void print(String tag, Throwable th) {
        // The message is empty, so the throwable and its stack trace carry all the information.
        Log.e(tag, "", th);
    }

    public static void print(Throwable th) {
        print(TAG, th);
    }
}
