package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The platform code's logger over android.util.Log. Debug and info lines are written until
 * setLog finds a release (not debuggable) app where the tag "UnionSDK" is not loggable at DEBUG
 * (setprop log.tag.UnionSDK DEBUG); warnings and errors are always written.
 */
public class LOG {
    private static volatile boolean sDebug = true;

    private LOG() {
    }

    // Called once the user agreed.
    public static void setLog(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        sDebug = (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                || Log.isLoggable("UnionSDK", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
