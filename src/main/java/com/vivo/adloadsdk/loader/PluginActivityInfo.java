package com.vivo.adloadsdk.loader;

/**
 * An activity the plugin APK declares.
 */
public class PluginActivityInfo extends PluginEntity {
    public int launchMode;
    public int theme;
    public int softInputMode;
    public int configChanges;
    public int screenOrientation;
    public String processName;
}
