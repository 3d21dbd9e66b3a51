package com.vivo.adloadsdk.loader;

/**
 * Base of the plugin's named parts: the plugin itself and its components.
 */
public class PluginEntity {
    public String name;
}
