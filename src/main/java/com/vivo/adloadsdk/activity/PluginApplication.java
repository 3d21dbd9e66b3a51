/*
 * Wraps the host application as the plugin's Application: the constructor attaches the host as
 * base context, and getClassLoader returns the given loader, which setClassLoader can replace
 * later.
 */
package com.vivo.adloadsdk.activity;

import android.app.Application;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.loader.PluginLoaderInfo;

/**
 * The plugin's Application: the host application as base context, with the plugin's class loader.
 */
public class PluginApplication extends Application {
    private final PluginLoaderInfo loaderInfo;
    /**
     * Volatile so that a loader replaced through setClassLoader is seen by other threads calling
     * getClassLoader.
     */
    private volatile ClassLoader classLoader;

    public PluginApplication(Application host, PluginLoaderInfo loaderInfo, ClassLoader classLoader) {
        this.loaderInfo = loaderInfo;
        this.classLoader = classLoader;
        attachBaseContext(host);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdLogger.info("PluginApplication", "onCreate plugin " + loaderInfo.getPluginId());
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
