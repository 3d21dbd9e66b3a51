/*
 * Runs an update in two stages. update asks the downloader for a check result, turns it into a
 * target plugin and calls download. download fetches the APK, passes it to
 * PluginManager.verifyAndInstall, and calls the downloader's onPluginReady when the file is
 * usable; a completed download does not reach the listener. Each failure reaches the listener as
 * onPluginUpdated(null, false), but a successful check with nothing to fetch calls it not at all.
 */
package com.vivo.adloadsdk.manager.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.datareporter.ReportHelper;
import com.vivo.adloadsdk.file.FileUtils;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.ServerPluginDownloader;
import com.vivo.adloadsdk.manager.check.CheckResultListener;
import com.vivo.adloadsdk.manager.check.DownloadListener;
import com.vivo.adloadsdk.manager.entity.Plugin;

/**
 * One plugin update: ask the downloader for an update, resolve what it offers, download it, then
 * verify, install and record it through PluginManager. The downloader of the last update is kept
 * for later downloads.
 */
public class PluginUpdater {
    private static final String TAG = "PluginUpdater";

    /**
     * Volatile so that a downloader stored by update is seen by a later download running on
     * another thread.
     */
    private volatile PluginDownloader downloader;

    public PluginUpdater(PluginDownloader downloader) {
        this.downloader = downloader;
    }

    public void update(final Application application, final PluginUpdateListener listener, int pluginId,
                       PluginDownloader updateDownloader) {
        // A downloader passed for this call wins; otherwise the stored one is used. Either way it
        // becomes the stored downloader for later downloads.
        final PluginDownloader active = updateDownloader != null ? updateDownloader : downloader;
        if (active == null) {
            AdLogger.warn(TAG, "update: no downloader");
            fail(listener);
            return;
        }
        downloader = active;
        active.notifyCheckResult(pluginId, new CheckResultListener() {
            @Override
            public void onSuccess(Plugin plugin) {
                // Only a ServerPluginDownloader gets to resolve the offered plugin; other
                // downloaders' offers are downloaded as given.
                Plugin target = active instanceof ServerPluginDownloader
                        ? ((ServerPluginDownloader) active).resolvePlugin(application, plugin) : plugin;
                if (target == null) {
                    AdLogger.info(TAG, "update: nothing to download, pushType "
                            + (plugin == null ? -1 : plugin.pushType));
                    // Returns without calling the listener, so a caller waiting on onPluginUpdated
                    // gets no call in this case.
                    return;
                }
                download(application, target, listener, null);
            }

            @Override
            public void onFailure(String msg, int code) {
                AdLogger.warn(TAG, "update check failed " + code + " " + msg);
                fail(listener);
            }
        });
    }

    /**
     * Downloads plugin, or the plugin pluginJson describes when plugin is null. A plugin already
     * installed on disk is handed to the listener without a download.
     */
    public void download(Context context, Plugin plugin, final PluginUpdateListener listener, String pluginJson) {
        // A JSON description is used only when no Plugin object is given. minHostVersion is set
        // from the host report type first, then parseFromJson runs on the new Plugin.
        if (plugin == null && !TextUtils.isEmpty(pluginJson)) {
            plugin = new Plugin();
            ReportHelper report = LightApp.getInstance().getReport();
            if (report != null) {
                plugin.setMinHostVersion(report.getType());
            }
            plugin.parseFromJson(pluginJson);
        }
        final PluginDownloader active = downloader;
        if (plugin == null || active == null) {
            AdLogger.warn(TAG, "download: " + (plugin == null ? "no plugin" : "no downloader"));
            fail(listener);
            return;
        }
        // A plugin at retryCount 2 whose APK is already a non-empty file skips the download and
        // goes to the listener with force true. Any other retryCount downloads again even when the
        // file exists.
        if (plugin.retryCount == 2 && FileUtils.isPluginFileValid(plugin)) {
            if (listener != null) {
                listener.onPluginUpdated(plugin, true);
            }
            return;
        }
        final Plugin target = plugin;
        active.downloadPluginFile(context, target, new DownloadListener() {
            @Override
            public void onDownloadStart(long curProgress, long totalProgress) {
                AdLogger.debug(TAG, "download start " + curProgress + "/" + totalProgress);
            }

            @Override
            public void onProgressUpdate(int progress) {
                AdLogger.verbose(TAG, "download progress " + progress);
            }

            @Override
            public void onPaused() {
                AdLogger.debug(TAG, "download paused");
            }

            @Override
            public void onDownloadComplete(Plugin downloaded) {
                // The downloader may return its own Plugin; if it returns null, the plugin that
                // was requested is used instead.
                Plugin done = downloaded != null ? downloaded : target;
                // verifyAndInstall records the plugin itself and removes its files when it fails.
                PluginManager.getInstance().verifyAndInstall(done);
                // Success is judged from the APK file on disk after install, not from any result
                // of verifyAndInstall.
                if (FileUtils.isPluginFileValid(done)) {
                    active.onPluginReady(done);
                } else {
                    fail(listener);
                }
            }

            @Override
            public void onError(int code, String msg) {
                AdLogger.warn(TAG, "download error " + code + " " + msg);
                fail(listener);
            }
        });
    }

    /**
     * Shared by every failure path; with a null listener, failures go unreported.
     */
    private static void fail(PluginUpdateListener listener) {
        if (listener != null) {
            listener.onPluginUpdated(null, false);
        }
    }
}
