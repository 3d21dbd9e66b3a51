/*
 * Bridges the loader's download and update-check calls to a PluginInterface looked up through
 * AdPluginSwitch. queryPluginUpdate has to run before downloads work: it resolves pluginInterface
 * the first time, and downloadPlugin returns null until then. Only one update query runs at a
 * time, guarded by queryingUpdate, which is cleared on the success and failure callbacks, on a
 * failed lookup and on an exception. A non-empty response is parsed into a Plugin, its next
 * request time is stored, the caller is told and the push result is reported. Download callbacks
 * are forwarded to the caller's listener, and completion or error is also reported to
 * PluginReporter.
 */
package com.galbetec;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.manager.base.IPluginDownloader;
import com.vivo.adloadsdk.manager.check.CheckResultListener;
import com.vivo.adloadsdk.manager.check.DownloadListener;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.bridge.PluginDownloadListener;
import com.vivo.mobilead.bridge.PluginInterface;
import com.vivo.mobilead.util.VADLog;

import java.io.File;

public class PluginDownloader implements IPluginDownloader {
    /**
     * Set inside the synchronized method but cleared by the update callbacks outside the lock, so
     * volatile lets the next caller see the cleared value.
     */
    private volatile boolean queryingUpdate;
    /**
     * Stays null until queryPluginUpdate resolves it and is never reset afterwards; downloadPlugin
     * reads it without taking the lock.
     */
    private PluginInterface pluginInterface;
    /**
     * Stays 0 until the first non-empty update response has been parsed.
     */
    private volatile long nextRequestTime;
    private Application application;

    /**
     * The application is used only to look up the plugin instance through AdPluginSwitch.
     */
    public PluginDownloader(Application application) {
        this.application = application;
    }

    public long getNextRequestTime() {
        return this.nextRequestTime;
    }

    @Override
    public File downloadPlugin(Context context, Plugin plugin, DownloadListener listener) {
        // With no interface resolved yet, this returns null and the listener gets no callback at
        // all.
        if (pluginInterface != null) {
            // The returned File comes straight from the interface; the anonymous listener turns
            // its callbacks into DownloadListener calls and reports.
            return pluginInterface.downloadPlugin(context, plugin, new PluginDownloadListener() {
                // Whether the apk file already existed when the download was started
                final boolean exists = new File(plugin.apkFilePath).exists();

                @Override
                public void onProgressUpdate(int progress) {
                    if (listener != null) {
                        listener.onProgressUpdate(progress);
                    }
                }

                @Override
                public void onPaused() {
                    if (listener != null) {
                        listener.onPaused();
                    }
                }

                @Override
                public void onDownloadStart(long curProgress, long totalProgress) {
                    if (listener != null) {
                        listener.onDownloadStart(curProgress, totalProgress);
                    }
                }

                @Override
                public void onDownloadComplete(File file) {
                    // Status 1 marks success with an empty reason; the numeric plugin fields are
                    // turned into strings by concatenation with "".
                    PluginReporter.getInstance().reportDownloadStatus(""+plugin.pluginSv, plugin.pluginName,
                            ""+plugin.pluginApiVersion, 1, "", plugin.pushId, exists);
                    if (listener != null) {
                        // The caller gets the Plugin it passed in, not the File delivered by the
                        // interface.
                        listener.onDownloadComplete(plugin);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Here the listener is told before the report is sent, the reverse of the
                    // order in onDownloadComplete.
                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                    PluginReporter.getInstance().reportDownloadStatus(""+plugin.pluginSv, plugin.pluginName,
                            ""+plugin.pluginApiVersion, 0, msg, plugin.pushId, exists);
                }
            });
        }
        return null;
    }

    /**
     * No-op.
     */
    @Override
    public void onPluginUpdate(Plugin plugin) {
    }

    @Override
    public synchronized void queryPluginUpdate(int pushId, CheckResultListener resultListener) {
        try {
            // A call made while a query is already in flight returns at once, and its
            // resultListener is never called.
            if (queryingUpdate) {
                return;
            }
            queryingUpdate = true;
            if (pluginInterface == null) {
                // The lookup runs only while pluginInterface is null; after a failed lookup it
                // stays null, so the next query tries again.
                Object pluginInstance = AdPluginSwitch.getPluginInstance(application);
                if (pluginInstance instanceof PluginInterface) {
                    pluginInterface = (PluginInterface) pluginInstance;
                } else {
                    VADLog.e("Vivo_PluginDownload", "PluginInterface implementation is not an instance of PluginInterface");
                    queryingUpdate = false;
                    if (resultListener != null) {
                        // Code -1 marks a failed lookup, as opposed to a network failure.
                        resultListener.onFailure("PluginInterface not found", -1);
                    }
                    return;
                }
            }
            // pushId is passed through unchanged; the result arrives on one of the two callbacks
            // below.
            pluginInterface.queryNetWorkUpdate(pushId, 1, new PluginInterface.OnPluginUpdateListener() {
                @Override
                public void onSuccess(String result) {
                    // The flag is cleared before anyone is notified, so a query started from
                    // inside resultListener is not ignored.
                    queryingUpdate = false;
                    VADLog.d("Vivo_PluginDownload", result);
                    // An empty result clears the flag but leaves resultListener uncalled and
                    // nextRequestTime unchanged.
                    if (!TextUtils.isEmpty(result)) {
                        Plugin plugin = new Plugin();
                        plugin.setMinHostVersion(6311);
                        plugin.parseFromJson(result);
                        // This stores the next request time from the response, not the time of
                        // this query. The field is volatile because getNextRequestTime reads it
                        // without the lock.
                        PluginDownloader.this.nextRequestTime = plugin.getNextRequestTime();
                        if (resultListener != null) {
                            resultListener.onSuccess(plugin);
                        }
                        // The push result is reported only after the caller has received the
                        // parsed plugin.
                        PluginReporter.getInstance().reportPushResult(plugin);
                    }
                }

                @Override
                public void onFailure(String msg, int code) {
                    // Cleared first for the same reason as in onSuccess.
                    queryingUpdate = false;
                    VADLog.e("GalbeTecManager", "onFailure msg = " + msg + " code = " + code);
                    if (resultListener != null) {
                        resultListener.onFailure(msg, code);
                    }
                }
            });
        } catch (Exception e) {
            // An exception resets the flag, but resultListener gets no callback.
            queryingUpdate = false;
            VADLog.print("GalbeTecManager", e);
        }
    }
}
