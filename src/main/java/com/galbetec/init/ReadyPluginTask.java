/*
 * Posted to the UI thread by PluginLoadTask after its save attempt or rollback record, it resumes
 * initWithPlugin with the arguments that task holds and the plugin it parsed.
 */
package com.galbetec.init;

import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.utils.SafeRunnable;

/**
 * 回到主线程执行插件初始化+广告SDK初始化
 */
class ReadyPluginTask extends SafeRunnable {

    final PluginLoadTask loadTask;
    final Plugin plugin;

    ReadyPluginTask(PluginLoadTask loadTask, Plugin plugin) {
        this.loadTask = loadTask;
        this.plugin = plugin;
    }

    @Override
    public void safelyRun() {
        AdInitHelper helper = loadTask.helper;
        helper.initWithPlugin(helper.application, loadTask.config, loadTask.testServer,
                loadTask.agreePrivacy, loadTask.callback, plugin);
    }
}
