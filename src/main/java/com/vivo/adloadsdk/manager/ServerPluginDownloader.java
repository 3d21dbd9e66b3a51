/*
 * Wraps another PluginDownloader and adds plugin-manager bookkeeping. resolvePlugin turns a server
 * push into the plugin to fetch, depending on its pushType. downloadPluginFile uses retryCount on
 * the Plugin to choose a fresh .tmp path, a retry or the finished file, and saves that state
 * before it hands off to the wrapped downloader.
 */
package com.vivo.adloadsdk.manager;

import android.content.Context;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.file.FileUtils;
import com.vivo.adloadsdk.manager.base.PluginDownloader;
import com.vivo.adloadsdk.manager.check.CheckResultListener;
import com.vivo.adloadsdk.manager.check.DownloadListener;
import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;

public class ServerPluginDownloader implements PluginDownloader {

    /**
     * May be null, in which case downloads report error 1 to the listener.
     */
    private PluginDownloader downloader;

    public ServerPluginDownloader(PluginDownloader downloader) {
        this.downloader = downloader;
        PluginManager.getInstance();
    }

    /**
     * pushType 2 saves a record from a metadata-only plugin and returns null. Types 3 and 4 are
     * returned unchanged. Type 5 prefers the record's previous plugin if its file is valid,
     * otherwise it builds one from basePlugin, or returns null when basePlugin is missing. Any
     * other type returns null.
     */
    public Plugin resolvePlugin(Context context, Plugin pluginInfo) {
        // 上游未提供数据，直接返回。
        if (pluginInfo == null) return null;
        AdLogger.info("ServerPluginDownloader", " pushType = " + pluginInfo.pushType);

        PluginManager mgr = PluginManager.getInstance();
        mgr.getCurrentLoaderInfo();
        switch (pluginInfo.pushType) {
            case 2:
                Plugin closePlugin = new Plugin();
                closePlugin.pushType = pluginInfo.pushType;
                closePlugin.timestamp = pluginInfo.timestamp;
                closePlugin.pushId = pluginInfo.pushId;
                closePlugin.minHostVersion = pluginInfo.minHostVersion;
                closePlugin.nextRequestTime = pluginInfo.nextRequestTime;
                mgr.updatePluginRecord(closePlugin);
                break;
            case 3:
            case 4:
                return pluginInfo;
            case 5:
                Plugin lastStable = mgr.getDefaultPlugin();
                final boolean isValidFile = lastStable != null && FileUtils.isPluginFileValid(lastStable);
                return isValidFile ? lastStable : (pluginInfo.basePlugin != null ? new Plugin(pluginInfo.basePlugin.pluginVersion,
                        pluginInfo.basePlugin.pluginApiVersion, pluginInfo.basePlugin.applyNetTypes,
                        pluginInfo.pushId, pluginInfo.basePlugin.url, pluginInfo.basePlugin.md5,
                        pluginInfo.pushType, pluginInfo.minHostVersion) : null);
        }
        return null;
    }

    @Override
    public void onPluginReady(Plugin pluginInfo) {

    }

    @Override
    public File downloadPluginFile(Context context, Plugin pluginInfo, DownloadListener listener) {
        if (pluginInfo == null) {
            return null;
        }

        try {
            // retryCount 0 sets a new .tmp path and 1 reuses the current path. Any other value
            // returns the existing file without downloading. Otherwise the result comes through
            // the listener and null is returned.
            if (pluginInfo.retryCount != 1) {
                if (pluginInfo.retryCount != 0) {
                    return new File(pluginInfo.apkFilePath);
                }
                pluginInfo.setApkFilePath(pluginInfo.resolveFilePath(context)
                        + pluginInfo.getApkFileName() + ".tmp");
            }

            if (downloader != null) {
                // Saved as 1 before the handoff, so clearExpiredPlugins keeps the partial .tmp
                // while the download is still running.
                pluginInfo.retryCount = 1;
                PluginManager.getInstance().savePluginInfo(pluginInfo);
                downloader.downloadPluginFile(context, pluginInfo, listener);
            } else if (listener != null) {
                listener.onError(1, "Downloader is not available");
            }
        } catch (Exception e) {
            AdLogger.error("ServerPluginDownloader", "downloadPlugin error ", e);
            if (listener != null) {
                listener.onError(1, e.getMessage());
            }
        }
        return null;
    }

    @Override
    public void notifyCheckResult(int pluginId, CheckResultListener listener) {
        if (downloader != null) {
            downloader.notifyCheckResult(pluginId, listener);
        }
    }

}
