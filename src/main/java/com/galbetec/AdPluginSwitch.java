package com.galbetec;

import android.app.Application;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.manager.ServerPluginDownloader;
import com.vivo.mobilead.util.VADLog;

/**
 * Process-wide switch between the loaded ad plugin and the native SDK. It also keeps the plugin's
 * application and the downloader that AdInitHelper hands over; once both are there, one plugin
 * update is requested through that downloader.
 */
public class AdPluginSwitch {
    private static final String TAG = "AdPluginSwitch";
    private static final String PLUGIN_MANAGER_CLASS = "com.vivo.mobilead.manager.GalbeTecManagerPlugin";

    /**
     * On until a failed plugin init turns it off; the native SDK is used while it is off.
     */
    private static volatile boolean pluginEnabled = true;
    private static volatile PluginApplication pluginApplication;
    private static volatile PluginDownloader pluginDownloader;

    private AdPluginSwitch() {
    }

    public static boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public static void setPluginEnabled(boolean enabled) {
        pluginEnabled = enabled;
    }

    public static synchronized void setPluginApplication(Application application, PluginApplication pluginApp) {
        boolean arrives = pluginApplication == null;
        pluginApplication = pluginApp;
        if (arrives) {
            requestUpdate();
        }
    }

    public static synchronized void setPluginDownloader(PluginDownloader downloader) {
        boolean arrives = pluginDownloader == null;
        pluginDownloader = downloader;
        if (arrives) {
            requestUpdate();
        }
    }

    /**
     * Runs when the plugin's application or the downloader arrives; requests only when both are there.
     */
    private static void requestUpdate() {
        if (pluginApplication != null && pluginDownloader != null) {
            LightApp.getInstance().getManager().requestPlugin(new ServerPluginDownloader(pluginDownloader));
        }
    }

    /**
     * The plugin's GalbeTecManagerPlugin instance, loaded through the ready plugin's class loader;
     * null when no plugin is ready or the lookup fails.
     */
    public static Object getPluginInstance(Application application) {
        try {
            Class<?> managerClass = LightApp.getInstance().loadPluginClass(application, PLUGIN_MANAGER_CLASS);
            if (managerClass != null) {
                return managerClass.getMethod("getInstance").invoke(null);
            }
        } catch (Throwable th) {
            VADLog.print(TAG, th);
        }
        return null;
    }
}
