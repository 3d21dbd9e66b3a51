/*
 * Static log calls for the plugin runtime, each mapped onto the BaseVLog level of the same rank:
 * verbose to v, debug to d, info to i, warn to w and error to e. Where a Throwable is given, it is
 * passed through unchanged.
 */
package com.vivo.adloadsdk;

import com.vivo.baselib.common.BaseVLog;

/**
 * Log facade of the plugin runtime; every call goes to BaseVLog.
 */
public class AdLogger {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AdLogger() {
    }

    public static void verbose(String tag, String msg) {
        BaseVLog.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        BaseVLog.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable th) {
        BaseVLog.d(tag, msg, th);
    }

    public static void info(String tag, String msg) {
        BaseVLog.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable th) {
        BaseVLog.i(tag, msg, th);
    }

    public static void warn(String tag, String msg) {
        BaseVLog.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable th) {
        BaseVLog.w(tag, msg, th);
    }

    public static void error(String tag, String msg) {
        BaseVLog.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable th) {
        BaseVLog.e(tag, msg, th);
    }
}
