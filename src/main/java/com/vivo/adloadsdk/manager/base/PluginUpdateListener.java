package com.vivo.adloadsdk.manager.base;

import com.vivo.adloadsdk.manager.entity.Plugin;

/**
 * Told the plugin an update made ready (force is true when no download was needed), or null
 * with false when the update failed.
 */
public interface PluginUpdateListener {
    void onPluginUpdated(Plugin plugin, boolean force);
}
