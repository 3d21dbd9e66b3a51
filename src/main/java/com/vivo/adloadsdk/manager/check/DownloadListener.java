/*
 * Callbacks for one plugin download: start with current and total progress, progress updates,
 * pause, completion with the plugin, or an error code and message.
 */
package com.vivo.adloadsdk.manager.check;

import com.vivo.adloadsdk.manager.entity.Plugin;

/**
 * Progress of a plugin download.
 */
public interface DownloadListener {
    void onDownloadStart(long curProgress, long totalProgress);

    void onProgressUpdate(int progress);

    void onPaused();

    void onDownloadComplete(Plugin plugin);

    void onError(int code, String msg);
}
