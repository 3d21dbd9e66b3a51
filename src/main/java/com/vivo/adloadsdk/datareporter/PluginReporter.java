package com.vivo.adloadsdk.datareporter;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.entity.Plugin;

import java.util.HashMap;

/**
 * The runtime's own reports, all sent under key "243" through the host's ReportHelper. "step"
 * tells install, load and verify reports apart.
 */
public class PluginReporter {
    private static final String TAG = "PluginReporter";
    public static final String KEY = "243";

    private PluginReporter() {
    }

    /**
     * An install step: 0 started, 1 installed, -1 failed (with the error).
     */
    public static void report(Plugin plugin, int status, Throwable error) {
        HashMap<String, String> map = base(plugin, "install");
        map.put("status", String.valueOf(status));
        putReason(map, error);
        send(map);
    }

    /**
     * A plugin load and the time it took.
     */
    public static void report(Plugin plugin, int status, long duration, Throwable error) {
        HashMap<String, String> map = base(plugin, "load");
        map.put("status", String.valueOf(status));
        map.put("timeTaken", String.valueOf(duration));
        putReason(map, error);
        send(map);
    }

    /**
     * The outcome of verifying and installing a download: errorType 1 is a wrong MD5, 2 a failed
     * install.
     */
    public static void report(Plugin plugin, boolean result, int errorType) {
        HashMap<String, String> map = base(plugin, "verify");
        map.put("status", result ? "1" : "0");
        map.put("errorType", String.valueOf(errorType));
        send(map);
    }

    private static HashMap<String, String> base(Plugin plugin, String step) {
        HashMap<String, String> map = new HashMap<>();
        map.put("step", step);
        if (plugin != null) {
            map.put("dlPluginSv", String.valueOf(plugin.pluginSv));
            map.put("dlPluginApiVersion", String.valueOf(plugin.pluginApiVersion));
            map.put("strategyId", String.valueOf(plugin.pushId));
        }
        return map;
    }

    private static void putReason(HashMap<String, String> map, Throwable error) {
        if (error != null) {
            map.put("reason", String.valueOf(error.getMessage()));
        }
    }

    private static void send(HashMap<String, String> map) {
        ReportHelper helper = LightApp.getInstance().getReport();
        if (helper == null) {
            return;
        }
        try {
            helper.report(KEY, map);
        } catch (Throwable th) {
            AdLogger.error(TAG, "report error", th);
        }
    }
}
