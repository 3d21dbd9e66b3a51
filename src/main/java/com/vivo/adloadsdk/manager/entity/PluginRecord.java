package com.vivo.adloadsdk.manager.entity;

/**
 * Which plugin is current and which one ran before it.
 */
public class PluginRecord {
    public int pluginId;
    public int previousPluginId;
}
