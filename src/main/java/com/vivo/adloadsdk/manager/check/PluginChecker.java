package com.vivo.adloadsdk.manager.check;

import com.vivo.adloadsdk.manager.entity.Plugin;

/**
 * Decides whether an installed plugin may be used.
 */
public interface PluginChecker {
    boolean check(Plugin plugin);
}
