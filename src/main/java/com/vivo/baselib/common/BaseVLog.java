package com.vivo.baselib.common;

import android.util.Log;

/**
 * Static wrapper over android.util.Log that prefixes every tag with "_V_", so "Net" is logged as
 * "_V_Net".
 */
public class BaseVLog {
    private static final String TAG_PREFIX = "_V_";
    /**
     * These have the same values as the priority constants in android.util.Log, for use with
     * println and isLoggable.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    /**
     * Gates v, d, i, w, e and wtf: while it is false, those calls log nothing.
     */
    private static boolean sIsDebug;
    private static String PRE_TAG = "adsdk-example-";

    /**
     * No instances are made; all members are static.
     */
    private BaseVLog() {
    }

    private static String vTag(String str) {
        return TAG_PREFIX + str;
    }

    public static boolean isLoggable(String str, int i) {
        return Log.isLoggable(str, i);
    }

    /**
     * Always logs whatever sIsDebug is, and returns Log.println's result.
     */
    public static int println(int i, String str, String str2) {
        return Log.println(i, vTag(str), str2);
    }

    public static void v(String str, String str2) {
        if (sIsDebug) {
            Log.v(vTag(str), str2);
        }
    }

    public static void v(String str, String str2, Throwable th) {
        if (sIsDebug) {
            Log.v(vTag(str), str2, th);
        }
    }

    public static void d(String str, String str2) {
        if (sIsDebug) {
            Log.d(vTag(str), str2);
        }
    }

    public static void d(String str, String str2, Throwable th) {
        if (sIsDebug) {
            Log.d(vTag(str), str2, th);
        }
    }

    public static void i(String str, String str2) {
        if (sIsDebug) {
            Log.i(vTag(str), str2);
        }
    }

    public static void i(String str, String str2, Throwable th) {
        if (sIsDebug) {
            Log.i(vTag(str), str2, th);
        }
    }

    public static void w(String str, String str2) {
        if (sIsDebug) {
            Log.w(vTag(str), str2);
        }
    }

    public static void w(String str, String str2, Throwable th) {
        if (sIsDebug) {
            Log.w(vTag(str), str2, th);
        }
    }

    public static void w(String str, Throwable th) {
        if (sIsDebug) {
            Log.w(vTag(str), th);
        }
    }

    public static void e(String str, String str2) {
        if (sIsDebug) {
            Log.e(vTag(str), str2);
        }
    }

    public static void e(String str, String str2, Throwable th) {
        if (sIsDebug) {
            Log.e(vTag(str), str2, th);
        }
    }

    public static void wtf(String str, String str2) {
        if (sIsDebug) {
            Log.wtf(vTag(str), str2);
        }
    }

    public static void wtf(String str, Throwable th) {
        if (sIsDebug) {
            Log.wtf(vTag(str), th);
        }
    }

    public static void wtf(String str, String str2, Throwable th) {
        if (sIsDebug) {
            Log.wtf(vTag(str), str2, th);
        }
    }

    public static String getStackTraceString(Throwable th) {
        return Log.getStackTraceString(th);
    }
}
