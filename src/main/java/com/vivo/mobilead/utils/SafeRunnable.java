/*
 * run() calls the subclass's safelyRun and logs any Throwable through VADLog instead of letting it
 * reach the thread that runs the task.
 */
package com.vivo.mobilead.utils;

import com.vivo.mobilead.util.VADLog;

public abstract class SafeRunnable implements Runnable{

    public static final String TAG = "SafeRunnable";

    @Override
    public void run() {
        try {
            safelyRun();
        } catch (Throwable e) {
            VADLog.print(TAG, e);
        }
    }

    public abstract void safelyRun();
}
