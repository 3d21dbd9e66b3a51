/*
 * Wraps android.util.Log so every tag gets the "_V_" prefix. Each leveled method (v, d, i, w, e,
 * wtf) writes only while the static sIsDebug flag is true. println and isLoggable ignore that flag
 * and go straight to Log.
 */
package com.vivo.baselib.common;

import android.util.Log;

public class BaseVLog {
    private static final String TAG_PREFIX = "_V_";
    /**
     * These match the values of the corresponding android.util.Log priority constants, so they can
     * be passed to println.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    private static boolean sIsDebug;
    private static String PRE_TAG = "adsdk-example-";

    private BaseVLog() {
    }

    private static String vTag(String tag) {
        return TAG_PREFIX + tag;
    }

    /**
     * Checks the raw tag, not the prefixed tag that the logging methods actually write under.
     */
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    /**
     * Writes whether or not sIsDebug is set, and returns the byte count that Log.println reports.
     */
    public static int println(int priority, String tag, String msg) {
        return Log.println(priority, vTag(tag), msg);
    }

    public static void v(String tag, String msg) {
        if (sIsDebug) {
            Log.v(vTag(tag), msg);
        }
    }

    public static void v(String tag, String msg, Throwable th) {
        if (sIsDebug) {
            Log.v(vTag(tag), msg, th);
        }
    }

    public static void d(String tag, String msg) {
        if (sIsDebug) {
            Log.d(vTag(tag), msg);
        }
    }

    public static void d(String tag, String msg, Throwable th) {
        if (sIsDebug) {
            Log.d(vTag(tag), msg, th);
        }
    }

    public static void i(String tag, String msg) {
        if (sIsDebug) {
            Log.i(vTag(tag), msg);
        }
    }

    public static void i(String tag, String msg, Throwable th) {
        if (sIsDebug) {
            Log.i(vTag(tag), msg, th);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsDebug) {
            Log.w(vTag(tag), msg);
        }
    }

    public static void w(String tag, String msg, Throwable th) {
        if (sIsDebug) {
            Log.w(vTag(tag), msg, th);
        }
    }

    public static void w(String tag, Throwable th) {
        if (sIsDebug) {
            Log.w(vTag(tag), th);
        }
    }

    public static void e(String tag, String msg) {
        if (sIsDebug) {
            Log.e(vTag(tag), msg);
        }
    }

    public static void e(String tag, String msg, Throwable th) {
        if (sIsDebug) {
            Log.e(vTag(tag), msg, th);
        }
    }

    /**
     * Log.wtf may terminate the process depending on system settings; here it is reached only
     * while sIsDebug is true.
     */
    public static void wtf(String tag, String msg) {
        if (sIsDebug) {
            Log.wtf(vTag(tag), msg);
        }
    }

    public static void wtf(String tag, Throwable th) {
        if (sIsDebug) {
            Log.wtf(vTag(tag), th);
        }
    }

    public static void wtf(String tag, String msg, Throwable th) {
        if (sIsDebug) {
            Log.wtf(vTag(tag), msg, th);
        }
    }

    /**
     * Works whether or not sIsDebug is set, since it only formats the throwable.
     */
    public static String getStackTraceString(Throwable th) {
        return Log.getStackTraceString(th);
    }
}
