package com.vivo.mobilead.bridge;

import java.io.File;

/**
 * Progress of a plugin download done by the ad plugin.
 */
public interface PluginDownloadListener {

    void onDownloadStart(long curProgress, long totalProgress);

    void onProgressUpdate(int progress);

    void onPaused();

    void onDownloadComplete(File file);

    void onError(int code, String msg);
}
