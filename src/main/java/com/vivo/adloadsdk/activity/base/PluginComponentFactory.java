package com.vivo.adloadsdk.activity.base;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows which plugin each APK base path belongs to, so components from that path are made
 * through that plugin's class loader.
 */
public class PluginComponentFactory {
    private static final ConcurrentHashMap<String, Integer> BASE_PATHS = new ConcurrentHashMap<>();

    private PluginComponentFactory() {
    }

    public static void addBasePath(String basePath, int pluginId) {
        if (basePath != null) {
            BASE_PATHS.put(basePath, pluginId);
        }
    }
}
