package com.vivo.sdkplugin.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Runs tagged periodic schedules on the main looper. One schedule per tag: scheduling a tag again
 * replaces (restarts) it, and cancel stops it.
 */
public class MonitorScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Runnable> tasks = new HashMap<>();

    public static MonitorScheduler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The listener is told first after delayMs, then every intervalMs until the tag is cancelled.
     */
    public synchronized void schedule(final String tag, final long intervalMs, long delayMs, final MonitorListener listener) {
        cancel(tag);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (MonitorScheduler.this) {
                    // A replaced or cancelled schedule does not run again.
                    if (tasks.get(tag) != this) {
                        return;
                    }
                    handler.postDelayed(this, intervalMs);
                }
                listener.onMonitorEvent(tag);
            }
        };
        tasks.put(tag, task);
        handler.postDelayed(task, delayMs);
    }

    public synchronized void cancel(String tag) {
        Runnable task = tasks.remove(tag);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    private static class InstanceHolder {
        private static final MonitorScheduler instance = new MonitorScheduler();
    }
}
