package com.vivo.unionsdk.stat;

import android.content.Context;

import com.vivo.unionsdk.report.DataReporter;

/**
 * Usage statistics of the platform code, sent as simple events through DataReporter. A failure
 * flag is sent as "1", success as "0".
 */
public class SdkTracker {
    static final String EVENT_INIT_START = "sdk.init.start";
    static final String EVENT_INIT_FINISH = "sdk.init.finish";
    static final String EVENT_LOGIN_FINISH = "sdk.login.finish";
    static final String EVENT_PAGE_OPEN = "sdk.page.open";

    private SdkTracker() {
    }

    public static void trackInitStart(Context context) {
        DataReporter.reportSimpleEvent(context, EVENT_INIT_START, "--");
    }

    public static void trackInitFinish(boolean failed, Context context) {
        DataReporter.reportSimpleEvent(context, EVENT_INIT_FINISH, failed ? "1" : "0");
    }

    public static void trackLoginFinish(boolean failed, Context context) {
        DataReporter.reportSimpleEvent(context, EVENT_LOGIN_FINISH, failed ? "1" : "0");
    }

    // The page kinds of WebManager.openWebPage: 0 a normal page, 1 a popup.
    public static void trackNormalPageOpen(Context context) {
        DataReporter.reportSimpleEvent(context, EVENT_PAGE_OPEN, "0");
    }

    public static void trackPopupPageOpen(Context context) {
        DataReporter.reportSimpleEvent(context, EVENT_PAGE_OPEN, "1");
    }
}
