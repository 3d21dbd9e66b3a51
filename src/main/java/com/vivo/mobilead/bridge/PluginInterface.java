/*
 * The calls the host makes on the loaded ad plugin: fetching a plugin file while reporting
 * progress through PluginDownloadListener, querying for updates, and sending reports.
 */
package com.vivo.mobilead.bridge;

import android.content.Context;

import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What the loaded ad plugin offers the host: update queries, downloads and reports.
 */
public interface PluginInterface {

    File downloadPlugin(Context context, Plugin plugin, PluginDownloadListener listener);

    void queryNetWorkUpdate(int pushId, int type, OnPluginUpdateListener listener);

    void reportPlugin(String key, HashMap<String, String> map);

    void reportPlugin(Map<String, String> map);

    /**
     * The answer to queryNetWorkUpdate; success carries the raw result string.
     */
    interface OnPluginUpdateListener {

        void onSuccess(String result);

        void onFailure(String msg, int code);
    }
}
