/*
 * Builds string-valued telemetry maps for plugin queries, loads, downloads, initialization, pushes
 * and pre-running plugins, and passes them to the PluginInterface looked up through
 * AdPluginSwitch. Some events are sent at once through reportPlugin or reportPluginMap. Others are
 * queued in pendingReports by event code and sent only when flushPendingReports is called. Because
 * the queue holds one map per code, a newer report replaces an older one under the same code that
 * has not been flushed yet. The ready-plugin fields come from LightApp and are left out when no
 * plugin is ready. Exceptions thrown while sending are caught and dropped.
 */
package com.galbetec;

import android.app.Application;
import android.os.SystemClock;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.adloadsdk.manager.entity.PluginRecord;
import com.vivo.mobilead.appstorePlugin.FileStreamResult;
import com.vivo.mobilead.appstorePlugin.PluginProviderClient;
import com.vivo.mobilead.bridge.PluginInterface;
import com.vivo.mobilead.util.VADLog;
import com.galbetec.init.AdInitHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginReporter {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile PluginReporter instance = null;

    // Reports queued by key until flushPendingReports sends them
    private HashMap<String, HashMap<String, String>> pendingReports = new HashMap<>();

    protected PluginReporter() {
    }

    /**
     * The second null check under the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static PluginReporter getInstance() {
        if (instance == null) {
            synchronized (PluginReporter.class) {
                if (instance == null) {
                    instance = new PluginReporter();
                }
            }
        }

        return instance;
    }

    /**
     * pluginMatchResult is the matched plugin's pluginSv, for example "12", or "0" when the result
     * has no pluginInfo.
     */
    public void reportPluginQuery(int strategyMatch, int status, long duration, PluginProviderClient.QueryResult result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(status));
        String pluginMatchResult = "0";
        PluginProviderClient.PluginInfoBundle pluginInfoBundle = result.pluginInfo;
        if (pluginInfoBundle != null) {
            pluginMatchResult = String.valueOf(pluginInfoBundle.pluginSv);
            map.put("strategyId", pluginInfoBundle.pushId);
        }
        map.put("pluginMatchResult", pluginMatchResult);
        if (result.type == PluginProviderClient.QueryResult.TYPE_BLACKLIST_HIT) {
            map.put("strategyId", result.blackPushId);
        }
        map.put("strategyMatch", String.valueOf(strategyMatch));
        map.put("timeTaken", String.valueOf(duration));
        // getInstance() returns this same singleton, so the map goes into this object's queue
        // under code 258.
        getInstance().addPendingReport("258", map);

    }

    /**
     * A store query that got no answer (error or timeout). type is the QueryResult type and goes
     * out as the reason; queued under the same key as reportPluginQuery, which it replaces.
     */
    public void reportPluginStatus(int status, long duration, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(status));
        map.put("pluginMatchResult", "0");
        map.put("reason", String.valueOf(type));
        map.put("timeTaken", String.valueOf(duration));
        getInstance().addPendingReport("258", map);
    }

    /**
     * startLoadTime has to be a SystemClock.elapsedRealtime value: a start of 1000 read again at
     * 1450 gives loadTime "450".
     */
    public void reportPluginLoad(Application application, String message, long startLoadTime, int loadStatus, boolean preLoad) {
        HashMap<String, String> map = new HashMap<>();
        Plugin readyPlugin = LightApp.getInstance().getReadyPlugin();
        if (readyPlugin != null) {
            map.put("pluginSv", String.valueOf(readyPlugin.pluginSv));
            map.put("pluginSvN", String.valueOf(readyPlugin.pluginName));
            map.put("pluginApiVersion", String.valueOf(readyPlugin.pluginApiVersion));
            map.put("strategyId", String.valueOf(readyPlugin.pushId));
            // Priority 1 is reported as source "1"; any other priority is reported as "2".
            map.put("pluginLoadSource", readyPlugin.priority == 1 ? "1" : "2");

        }
        // Only loadStatus -1 adds the message as a reason; for other statuses the message is
        // ignored.
        if (loadStatus == -1) {
            map.put("reason", message);
        }

        long loadTime = SystemClock.elapsedRealtime() - startLoadTime;
        map.put("loadTime", String.valueOf(loadTime));
        map.put("pluginLoadStatus", String.valueOf(loadStatus));
        // A pre-load report is sent at once; any other load report waits in the queue under code
        // 244.
        if (preLoad) {
            getInstance().reportPlugin(application, "244", map);
        } else {
            getInstance().addPendingReport("244", map);
        }
    }

    /**
     * With a null plugin nothing is recorded; the reason is added only when fileStreamResult
     * reports failure.
     */
    public void reportDownloadResult(long downloadTime, Plugin plugin, FileStreamResult fileStreamResult) {
        if (plugin == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("dlPluginSv", String.valueOf(plugin.pluginSv));
        map.put("dlPluginSvN", String.valueOf(plugin.pluginName));
        map.put("dlPluginApiVersion", String.valueOf(plugin.pluginApiVersion));
        map.put("timeTaken", String.valueOf(downloadTime));
        map.put("status", fileStreamResult.success ? "1" : "0");
        if (!fileStreamResult.success) {
            map.put("reason", fileStreamResult.message);
        }
        getInstance().addPendingReport("259", map);
    }

    /**
     * Sends every queued map under its code and then clears the queue; an empty queue skips the
     * plugin lookup altogether.
     */
    public void flushPendingReports(Application application) {
        try {
            if (!pendingReports.isEmpty()) {
                // If the lookup returns an object that is not a PluginInterface, the cast throws,
                // clear is never reached, and the queue is kept for a later flush.
                PluginInterface pluginInterface = (PluginInterface) AdPluginSwitch.getPluginInstance(application);

                for (String key : pendingReports.keySet()) {
                    if (pluginInterface != null) {
                        VADLog.d("PluginReportUtil", "reportPlugin key = " + key);
                        pluginInterface.reportPlugin(key, pendingReports.get(key));
                    }
                }
                pendingReports.clear();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sends one report right away under the given code, without using the queue.
     */
    public void reportPlugin(Application application, String key, HashMap<String, String> values) {
        try {
            PluginInterface pluginInterface = (PluginInterface) AdPluginSwitch.getPluginInstance(application);
            if (pluginInterface != null) {
                pluginInterface.reportPlugin(key, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The reason field is added only for a failed initialization; success records only the count,
     * the result and the time.
     */
    public void reportInitialization(Application application, boolean success, long timeTaken, int retryCount, String reason) {
        HashMap<String, String> map = new HashMap<>();
        Plugin readyPlugin = LightApp.getInstance().getReadyPlugin();
        if (readyPlugin != null) {
            map.put("pluginSv", String.valueOf(readyPlugin.pluginSv));
            map.put("pluginSvN", String.valueOf(readyPlugin.pluginName));
            map.put("pluginApiVersion", String.valueOf(readyPlugin.pluginApiVersion));

        }
        map.put("retryCount", String.valueOf(retryCount));
        map.put("initializationResult", success ? "1" : "0");
        map.put("initializationTime", String.valueOf(timeTaken));
        if (!success) {
            map.put("reason", reason);
        }
        // A failed initialization is queued only while AdPluginSwitch.isPluginEnabled(). Success, or a
        // disabled switch, sends immediately.
        if (!success && AdPluginSwitch.isPluginEnabled()) {
            getInstance().addPendingReport("246", map);

        } else {
            getInstance().reportPlugin(application, "246", map);
        }
    }

    /**
     * Sent at once through reportPluginMap, with "249" carried inside the map as cfrom instead of
     * being passed as a separate key.
     */
    public void reportPushResult(Plugin update) {
        Map<String, String> map = new HashMap();
        // For pushType 5, the dl fields come from the getPrePlugin record when its previousPluginId is
        // positive, otherwise from basePlugin. Other push types use the update's own fields.
        if (update.pushType == 5) {
            PluginRecord backupPlugin = LightApp.getInstance().getPrePlugin();
            if (backupPlugin != null && backupPlugin.previousPluginId > 0) {
                map.put("dlPluginSv", String.valueOf(backupPlugin.previousPluginId));
                ConcurrentHashMap<Integer, Plugin> pluginMapShared = LightApp.getInstance().getAllLoadedPluginInfo();
                // The API version is added only when the backup's previousPluginId is among the loaded
                // plugins.
                if (pluginMapShared.containsKey(backupPlugin.previousPluginId)) {
                    Plugin plugin = pluginMapShared.get(backupPlugin.previousPluginId);
                    if (plugin != null) {
                        map.put("dlPluginApiVersion", String.valueOf(plugin.pluginApiVersion));
                    }
                }

            } else {
                if (update.basePlugin != null) {
                    map.put("dlPluginSv", String.valueOf(update.basePlugin.pluginVersion));
                    map.put("dlPluginApiVersion", String.valueOf(update.basePlugin.pluginApiVersion));
                }
            }
        } else {
            map.put("dlPluginSv", String.valueOf(update.pluginSv));
            map.put("dlPluginApiVersion", String.valueOf(update.pluginApiVersion));
        }
        // The current ready plugin is recorded next to the dl fields, so one report holds both the
        // update target and the running plugin.
        Plugin pluginInfo = LightApp.getInstance().getReadyPlugin();
        if (pluginInfo != null) {
            map.put("pluginSv", String.valueOf(pluginInfo.pluginSv));
            map.put("pluginSvN", pluginInfo.pluginName);
            map.put("pluginApiVersion", String.valueOf(pluginInfo.getPluginApiVersion()));
        }

        map.put("cfrom", "249");
        map.put("pushType", String.valueOf(update.pushType));
        map.put("strategyId", String.valueOf(update.pushId));
        reportPluginMap(map);
    }

    /**
     * Queued under code 257, so a later pre-running report replaces any earlier one that has not
     * been flushed.
     */
    public void reportPreRunning(String pluginName) {
        HashMap<String, String> map = new HashMap<>();
        Plugin plugin = LightApp.getInstance().getPreRunningPsv(pluginName);
        if (plugin != null) {
            map.put("pluginSv", String.valueOf(plugin.pluginSv));
            map.put("pluginSvN", String.valueOf(plugin.pluginName));
            map.put("pluginApiVersion", String.valueOf(plugin.pluginApiVersion));

        }
        // An empty map is still queued when no pre-running plugin is found for preRunningPsv.
        getInstance().addPendingReport("257", map);
    }

    /**
     * Sent at once with cfrom 242: status 0 adds the reason, and an isBreakpointDl of true becomes
     * "1".
     */
    public void reportDownloadStatus(String dlPluginSv, String dlPluginSvN, String dlPluginApiVersion, int status, String reason, String strategyId, boolean isBreakpointDl) {

        Map<String, String> map = new HashMap();
        map.put("dlPluginSv", dlPluginSv);
        map.put("dlPluginSvN", dlPluginSvN);
        map.put("dlPluginApiVersion", dlPluginApiVersion);
        map.put("cfrom", "242");
        map.put("pluginDlStatus", String.valueOf(status));
        Plugin pluginInfo = LightApp.getInstance().getReadyPlugin();
        if (pluginInfo != null) {
            map.put("pluginSv", String.valueOf(pluginInfo.pluginSv));
            map.put("pluginSvN", pluginInfo.pluginName);
            map.put("pluginApiVersion", String.valueOf(pluginInfo.getPluginApiVersion()));
        }
        if (status == 0) {
            map.put("reason", reason);
        }
        // String.valueOf turns a null strategyId into the text "null" instead of leaving the entry
        // as null.
        map.put("strategyId", String.valueOf(strategyId));
        map.put("isBreakpointDl", isBreakpointDl ? "1" : "0");
        getInstance().reportPluginMap(map);
    }

    /**
     * put replaces any map already queued under the same key.
     */
    public void addPendingReport(String key, HashMap<String, String> map) {
        pendingReports.put(key, map);
    }

    /**
     * Gets the application from AdInitHelper instead of a parameter; if it is null, the report is
     * dropped without an error.
     */
    public void reportPluginMap(Map<String, String> map) {
        try {
            Application application = AdInitHelper.getInstance().getApplication();
            if (application != null) {
                PluginInterface pluginInterface = (PluginInterface) AdPluginSwitch.getPluginInstance(application);
                if (pluginInterface != null) {
                    pluginInterface.reportPlugin(map);
                }
            }
        } catch (Exception e) {
        }
    }
}
