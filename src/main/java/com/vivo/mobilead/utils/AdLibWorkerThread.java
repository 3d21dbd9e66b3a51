/*
 * Gives the ad library four ways to run work: a fixed pool of four named worker threads, a
 * one-thread scheduler for delayed tasks, a single-thread executor that runs tasks one at a time
 * in submit order, and a Handler on the main looper. Each is built lazily by its holder class the
 * first time its method is called. Callers only hand over Runnables, and no method waits for a
 * task or returns its result.
 */
package com.vivo.mobilead.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告工作线程
 */
public class AdLibWorkerThread {

    public static final int THREAD_ALIVE_TIME = 15;
    public static final String THREAD_NAME = "ad_lib_common";
    private static final int COMMON_THREAD_COUNT = 4;

    /**
     * 通用的线程池，最多4个
     */
    private static class CommonExecuteHolder {
        /**
         * Core and maximum size are both 4, so the unbounded deque queues extra tasks instead of
         * adding threads; the 15-second keep-alive only matters if core threads are allowed to
         * time out.
         */
        private static final ThreadPoolExecutor INSTANCE = new ThreadPoolExecutor(COMMON_THREAD_COUNT,
                COMMON_THREAD_COUNT, THREAD_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(), new AdThreadFactory(THREAD_NAME));
    }

    /**
     * 定时任务线程池，最多可有一个后台线程运行
     */
    private static class ScheduledExecuteHolder {
        private static final ScheduledExecutorService INSTANCE = Executors.newScheduledThreadPool(1);
    }

    /**
     * 单一的线程任务
     */
    private static class SingleExecuteHolder {

        private static final ExecutorService INSTANCE = Executors
                .newSingleThreadExecutor();
    }

    /**
     * 主线程handler
     */
    private static class UiExecuteHolder {

        private static final Handler INSTANCE = new Handler(
                Looper.getMainLooper());
    }

    public static void commonExecute(Runnable command) {
        CommonExecuteHolder.INSTANCE.execute(command);
    }

    public static void runScheduledThread(Runnable command, long delay, TimeUnit unit) {
        ScheduledExecuteHolder.INSTANCE.schedule(command, delay, unit);
    }

    public static void runSingleThread(Runnable runnable) {
        // submit wraps the task in a Future that is dropped here, so an exception thrown by the
        // task stays in that Future and does not reach the thread.
        SingleExecuteHolder.INSTANCE.submit(runnable);
    }

    public static void runOnUiThread(Runnable action) {
        UiExecuteHolder.INSTANCE.post(action);
    }

    public static void removeUi(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance; a run already in progress is
        // not stopped.
        UiExecuteHolder.INSTANCE.removeCallbacks(runnable);
    }
}
