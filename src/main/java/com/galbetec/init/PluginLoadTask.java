package com.galbetec.init;

import android.os.SystemClock;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.entity.BasePlugin;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.appstorePlugin.FileStreamResult;
import com.vivo.mobilead.appstorePlugin.PluginLoader;
import com.vivo.mobilead.appstorePlugin.PluginProviderClient;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.SafeRunnable;
import com.vivo.mobilead.utils.AdLibWorkerThread;
import com.vivo.mobilead.utils.SafeVInitCallback;
import com.galbetec.PluginReporter;

/**
 * 插件文件加载与复制任务
 */
class PluginLoadTask extends SafeRunnable {

    final PluginProviderClient.QueryResult queryResult;
    final String testServer;
    final VAdConfig config;
    final boolean agreePrivacy;
    final SafeVInitCallback callback;
    final AdInitHelper helper;

    PluginLoadTask(AdInitHelper helper, PluginProviderClient.QueryResult queryResult,
                   VAdConfig config, String testServer, boolean agreePrivacy,
                   SafeVInitCallback callback) {
        this.helper = helper;
        this.queryResult = queryResult;
        this.config = config;
        this.testServer = testServer;
        this.agreePrivacy = agreePrivacy;
        this.callback = callback;
    }

    /**
     * Runs on a worker thread. A plugin with pushType 2 is handed to updatePluginRecord with no file copy.
     * Otherwise the file is saved, and priority is set to 1 and prepareLib called only if the save succeeded.
     * ReadyPluginTask is always posted, so init continues even after a failed save.
     */
    @Override
    public void safelyRun() {

        Plugin plugin = new Plugin();

        queryResult.parseToPlugin(helper.application , plugin);

        // 检查回退逻辑：如果是回退版本，直接回退
        if (plugin.pushType == 2) {
            VADLog.e("SafeRunnable", "  命中回退 ");
            LightApp.getInstance().getManager().updatePluginRecord(plugin);
        } else {

            // 将 pluginProvider 传递过来的插件文件复制到插件目录当中
            int pluginSv = plugin.pluginSv;
            BasePlugin basePlugin = plugin.basePlugin;
            if (null != basePlugin) {
                // When present, the version of basePlugin overrides pluginSv as the file to save.
                pluginSv = basePlugin.pluginVersion;
            }

            long start = SystemClock.elapsedRealtime();
            FileStreamResult result = PluginLoader.savePluginFile(helper.application, pluginSv);
            long cost = SystemClock.elapsedRealtime() - start;

            if (null != result && result.success) {
                plugin.priority = 1;
                LightApp.getInstance().getManager().prepareLib(plugin);
            } else {
                VADLog.e("SafeRunnable", "handleStrategyHitResult: 插件文件保存失败");
            }
            // 无论成功失败,都上报
            PluginReporter.getInstance().reportDownloadResult(cost, plugin, result);
        }

        AdLibWorkerThread.runOnUiThread(new ReadyPluginTask(this, plugin));
    }
}
