/*
 * Adapts an implementation written against downloadPlugin, onPluginUpdate and queryPluginUpdate to
 * PluginDownloader. Each default method forwards one PluginDownloader call to its counterpart, so
 * an implementer writes only the three abstract methods.
 */
package com.vivo.adloadsdk.manager.base;

import android.content.Context;

import com.vivo.adloadsdk.manager.check.CheckResultListener;
import com.vivo.adloadsdk.manager.check.DownloadListener;
import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;

/**
 * PluginDownloader under the names the host's downloader implements.
 */
public interface IPluginDownloader extends PluginDownloader {
    File downloadPlugin(Context context, Plugin plugin, DownloadListener listener);

    void onPluginUpdate(Plugin plugin);

    void queryPluginUpdate(int pushId, CheckResultListener listener);

    @Override
    default File downloadPluginFile(Context context, Plugin plugin, DownloadListener listener) {
        return downloadPlugin(context, plugin, listener);
    }

    @Override
    default void onPluginReady(Plugin plugin) {
        onPluginUpdate(plugin);
    }

    @Override
    default void notifyCheckResult(int pluginId, CheckResultListener listener) {
        // The pluginId received here is passed on as queryPluginUpdate's pushId argument.
        queryPluginUpdate(pluginId, listener);
    }
}
