package com.vivo.adloadsdk.loader;

import java.util.List;

/**
 * A broadcast receiver the plugin APK declares, with the actions it listens to.
 */
public class PluginReceiverInfo extends PluginEntity {
    public List<String> actions;
}
