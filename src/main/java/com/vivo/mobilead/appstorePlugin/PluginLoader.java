/*
 * Obtains a plugin through PluginProviderClient, either synchronously or asynchronously under a
 * deadline, and fetches a plugin file stream. The async path submits the query to a single loader
 * thread, schedules a timeout task, and parks a waiter on a separate callback thread. A per-call
 * AtomicBoolean lets whichever of the waiter and the timeout finishes first deliver the one
 * result. Errors and timeouts reach callers as QueryResult values with TYPE_ERROR or TYPE_TIMEOUT
 * instead of exceptions.
 */
package com.vivo.mobilead.appstorePlugin;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.SafeRunnable;
import com.vivo.mobilead.utils.AdLibWorkerThread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginLoader {
    private static final String TAG = "PluginProviderClient";

    /**
     * Deadline used by the seven-argument loadPluginAsync overload; a load still running after
     * 1000 ms yields a timeout result.
     */
    public static final long DEFAULT_TIMEOUT_MS = 1000L;
    /**
     * One thread, so concurrent async loads run strictly one after another; a queued load's time
     * in the queue counts against its own deadline.
     */
    private static final ExecutorService sLoadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Also one thread: each waiter blocks in future.get, so later waiters start only after earlier
     * loads finish or are cancelled.
     */
    private static final ExecutorService sCallbackExecutor = Executors.newSingleThreadExecutor();

    public interface PluginLoadCallback {
        void onResult(PluginProviderClient.QueryResult result);
    }

    /**
     * Any exception from the provider call is turned into a failed FileStreamResult with a fixed
     * message, so callers never see a throw.
     */
    public static FileStreamResult savePluginFile(Context context, int pluginSv){
        try {
            return PluginProviderClient.getPluginFileStream(context,pluginSv);
        } catch (Exception e) {
            VADLog.e(TAG, "Error saving plugin file", e);
            return new FileStreamResult(false,"unknown error");
        }
    }

    /**
     * 同步加载 Plugin：使用单次 Query 查询插件。
     */
    public static PluginProviderClient.QueryResult loadPlugin(Context context, String mediaId, String appPackage, String preRunningPluginSv, int sv, int clientPluginApiVersion) {
        // A null context short-circuits with an error result and no provider query.
        if (context == null) {
            VADLog.e(TAG, "loadPlugin: context is null");
            return buildErrorResult("Context is null");
        }
        VADLog.d(TAG, "Loading plugin with one query call...");
        return PluginProviderClient.queryPlugin(context, mediaId, appPackage, preRunningPluginSv, sv, clientPluginApiVersion);
    }

    /**
     * 异步加载 Plugin：在子线程中执行 loadPlugin，带超时保护。
     * 避免阻塞调用线程（主线程），超时时回调超时结果并降级走默认初始化流程。
     */
    public static void loadPluginAsync(final Context context, final String mediaId, final String appPackage,
                                       final String preRunningPluginSv, final int sv, final int clientPluginApiVersion,
                                       final PluginLoadCallback callback) {
        if (context == null) {
            VADLog.e(TAG, "loadPluginAsync: context is null");
            // With a null context the error result is delivered synchronously on the caller's
            // thread rather than on a worker thread.
            if (callback != null) {
                callback.onResult(buildErrorResult("Context is null"));
            }
            return;
        }
        loadPluginAsync(context, mediaId, appPackage, preRunningPluginSv, sv, clientPluginApiVersion, callback, DEFAULT_TIMEOUT_MS);
    }

    /**
     * 异步加载 Plugin，支持自定义超时时间。
     * 实现 SafeRunnable 超时保护逻辑。
     */
    public static void loadPluginAsync(final Context context, final String mediaId, final String appPackage,
                                       final String preRunningPluginSv, final int sv, final int clientPluginApiVersion,
                                       final PluginLoadCallback callback, final long timeoutMs) {
        if (context == null) {
            VADLog.e(TAG, "loadPluginAsync: context is null");
            if (callback != null) {
                callback.onResult(buildErrorResult("Context is null"));
            }
            return;
        }

        // Ensures only one of the timeout and completion paths delivers a result
        final AtomicBoolean callbackFired = new AtomicBoolean(false);

        // Runs the synchronous loadPlugin on the loader thread; the returned Future is shared by
        // the timeout task and the waiter.
        final Future<PluginProviderClient.QueryResult> future = sLoadExecutor.submit(new Callable<PluginProviderClient.QueryResult>() {
            @Override
            public PluginProviderClient.QueryResult call() {
                return loadPlugin(context, mediaId, appPackage, preRunningPluginSv, sv, clientPluginApiVersion);
            }
        });

        AdLibWorkerThread.runScheduledThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // Winning the flag here means no result has been delivered yet; cancel(true)
                // interrupts the loader and makes the waiter's get throw, so the waiter delivers
                // nothing.
                if (callbackFired.compareAndSet(false, true)) {
                    future.cancel(true);
                    VADLog.w("SafeRunnable", "loadPluginAsync timeout after "+timeoutMs+"ms, fallback");
                    VADLog.d("SafeRunnable","超时时间ms : " + timeoutMs);
                    if (callback != null) {
                        callback.onResult(buildTimeoutResult());
                    }
                }
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);

        // Waits for the load; a result is discarded if the timeout has already claimed the flag.
        sCallbackExecutor.submit(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    long start = SystemClock.elapsedRealtime();
                    final PluginProviderClient.QueryResult result = future.get();
                    // Measures only time spent blocked in get, not queue time: if the waiter
                    // starts 200 ms after submission and the load ends at 700 ms, cost is 500.
                    int cost = (int) (SystemClock.elapsedRealtime() - start);
                    if (callbackFired.compareAndSet(false, true)) {
                        VADLog.d(TAG, "loadPluginAsync completed: " + result);
                        VADLog.d(TAG,"请求商店花费时间 : " + cost +"ms");
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                } catch (Exception e) {
                    // A cancellation or an exception thrown by loadPlugin ends up here without a
                    // callback; the timeout task then still fires and delivers the timeout result.
                    VADLog.d("SafeRunnable", "loadPluginAsync future cancelled or error: " + e.getMessage());
                }
            }
        });
    }

    private static PluginProviderClient.QueryResult buildErrorResult(String message) {
        PluginProviderClient.QueryResult result = new PluginProviderClient.QueryResult();
        result.type = PluginProviderClient.QueryResult.TYPE_ERROR;
        result.message = message;
        return result;
    }

    /**
     * Its message says loading timed out and default initialization will be used instead.
     */
    private static PluginProviderClient.QueryResult buildTimeoutResult() {
        PluginProviderClient.QueryResult result = new PluginProviderClient.QueryResult();
        result.type = PluginProviderClient.QueryResult.TYPE_TIMEOUT;
        result.message = "插件加载超时，降级走默认初始化";
        return result;
    }

}
