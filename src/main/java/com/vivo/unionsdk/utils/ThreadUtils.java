package com.vivo.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread. A post always runs after the current main-thread work, even
 * when the caller is already on the main thread.
 */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnUiThread(long delayMs, Runnable runnable) {
        sMainHandler.postDelayed(runnable, delayMs);
    }
}
