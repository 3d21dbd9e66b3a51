/*
 * Holds the runtime's process-wide singleton: init stores the host's ReportHelper and starts
 * PluginManager, and most other methods forward to PluginManager.getInstance(). loadPluginClass
 * keeps a name-to-class cache tied to the class loader of the currently ready plugin. The cache is
 * cleared whenever that loader changes or setReadyRelatedByIdAndClear marks another plugin ready.
 * The safety-check flag is only stored and read here.
 */
package com.vivo.adloadsdk;

import android.app.Application;

import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.datareporter.ReportHelper;
import com.vivo.adloadsdk.loader.PluginLoaderInfo;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.adloadsdk.manager.entity.PluginRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugin runtime as the host sees it: set up with the host's report channel, then a front
 * over PluginManager. Classes loaded from the ready plugin are cached until it changes.
 */
public class LightApp {
    private static final String TAG = "LightApp";

    /**
     * Stays null until init runs; while it is null, PluginReporter drops its reports and
     * PluginUpdater skips setting minHostVersion.
     */
    private volatile ReportHelper report;
    private volatile boolean openSafetyCheck;
    private final Map<String, Class<?>> classCache = new ConcurrentHashMap<>();
    /**
     * The loader whose classes classCache holds. It is compared by identity, so a plugin that
     * brings a new loader invalidates every cached class.
     */
    private volatile ClassLoader cachedLoader;

    private LightApp() {
    }

    public static LightApp getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Application application, ReportHelper report) {
        this.report = report;
        PluginManager.getInstance().init(application, null);
    }

    public PluginManager getManager() {
        return PluginManager.getInstance();
    }

    public ReportHelper getReport() {
        return report;
    }

    public void setOpenSafetyCheck(boolean open) {
        this.openSafetyCheck = open;
    }

    public boolean hasOpenSafetyCheck() {
        return openSafetyCheck;
    }

    public void initPlugin(Plugin plugin) {
        getManager().initPlugin(plugin);
    }

    public PluginLoaderInfo getReadyPlugin() {
        return getManager().getCurrentLoaderInfo();
    }

    public Plugin getReadyNoRunPlugin() {
        return getManager().getStartupPlugin();
    }

    public ConcurrentHashMap<Integer, Plugin> getAllLoadedPluginInfo() {
        return getManager().loadPluginMap();
    }

    public PluginApplication getApplication(int pluginId) {
        return getManager().getPluginApplication(pluginId);
    }

    /**
     * Loads a class through the ready plugin's class loader; null when no plugin is ready or the
     * class is not found.
     */
    public Class<?> loadPluginClass(Application application, String className) {
        PluginLoaderInfo ready = getReadyPlugin();
        ClassLoader loader = ready == null ? null : ready.classLoader;
        if (loader == null || className == null) {
            return null;
        }
        // The lock makes the loader check, the clear and the fill one step, so one thread's clear
        // cannot interleave with another thread's put.
        synchronized (classCache) {
            if (cachedLoader != loader) {
                classCache.clear();
                cachedLoader = loader;
            }
            // A name that throws ClassNotFoundException is not cached, so each later call for it
            // asks the loader again and returns null again.
            Class<?> clazz = classCache.get(className);
            if (clazz == null) {
                try {
                    clazz = loader.loadClass(className);
                    classCache.put(className, clazz);
                } catch (ClassNotFoundException e) {
                    AdLogger.warn(TAG, "loadPluginClass " + className + " not found");
                }
            }
            return clazz;
        }
    }

    public Plugin getPreRunningPsv(String pluginSv) {
        return getManager().getPluginById(pluginSv);
    }

    public PluginRecord getPrePlugin() {
        return getManager().getLatestRecord();
    }

    public void setReadyRelatedByIdAndClear(String pluginSv) {
        getManager().setPluginReadyById(pluginSv);
        // Resetting cachedLoader to null as well means the next loadPluginClass sees a changed
        // loader and reloads from the new plugin.
        synchronized (classCache) {
            classCache.clear();
            cachedLoader = null;
        }
    }

    /**
     * Lazy holder: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final LightApp INSTANCE = new LightApp();
    }
}
