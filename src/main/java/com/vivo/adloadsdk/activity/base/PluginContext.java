package com.vivo.adloadsdk.activity.base;

import android.content.Context;
import android.content.ContextWrapper;

import com.vivo.adloadsdk.loader.PluginClassLoader;
import com.vivo.adloadsdk.loader.PluginLoaderInfo;

/**
 * The host's context as a plugin sees it: classes come from the plugin's class loader.
 */
public class PluginContext extends ContextWrapper {
    private PluginClassLoader classLoader;

    public PluginContext() {
        super(null);
    }

    public void init(PluginLoaderInfo loaderInfo, Context base, PluginClassLoader classLoader) {
        this.classLoader = classLoader;
        attachBaseContext(base);
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader != null ? classLoader : super.getClassLoader();
    }
}
