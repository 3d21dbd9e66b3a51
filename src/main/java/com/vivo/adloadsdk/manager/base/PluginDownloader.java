package com.vivo.adloadsdk.manager.base;

import android.content.Context;

import com.vivo.adloadsdk.manager.check.CheckResultListener;
import com.vivo.adloadsdk.manager.check.DownloadListener;
import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;

/**
 * Where plugin updates come from: the update query, the download, and the note that a plugin is
 * installed.
 */
public interface PluginDownloader {
    File downloadPluginFile(Context context, Plugin plugin, DownloadListener listener);

    void onPluginReady(Plugin plugin);

    void notifyCheckResult(int pluginId, CheckResultListener listener);
}
