/*
 * Builds the loader-side view of a Plugin: the constructor copies the Plugin fields, then derives
 * pluginId from pluginSv and places the oat and library directories under the plugin's own
 * directory. classPaths is rebuilt as an array with the APK in front of the entries of the
 * plugin's classPaths string. classLoader is left null here.
 */
package com.vivo.adloadsdk.loader;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.adloadsdk.file.PluginFileHelper;
import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;

/**
 * A plugin prepared for loading: its fields plus where its code, libraries and optimised dex
 * live, and the class loader once one is made.
 */
public class PluginLoaderInfo extends Plugin {
    public PluginClassLoader classLoader;
    public String optimizedDir;
    public String libraryDir;
    /** The APK first, then the plugin's further class paths. */
    public String[] classPaths;
    public int pluginId;

    public PluginLoaderInfo(Application application, Plugin plugin) {
        applyNetTypes = plugin.applyNetTypes;
        activityInfos = plugin.activityInfos;
        receiverInfos = plugin.receiverInfos;
        basePlugin = plugin.basePlugin;
        timestamp = plugin.timestamp;
        apkFilePath = plugin.apkFilePath;
        minHostVersion = plugin.minHostVersion;
        // super. is needed because this class's own classPaths array hides the inherited String
        // field of the same name.
        super.classPaths = plugin.classPaths;
        pluginApiVersion = plugin.pluginApiVersion;
        pluginName = plugin.pluginName;
        pluginSv = plugin.pluginSv;
        pushId = plugin.pushId;
        pushType = plugin.pushType;
        url = plugin.url;
        md5 = plugin.md5;
        extractSo = plugin.extractSo;
        nextRequestTime = plugin.nextRequestTime;
        needPreLoad = plugin.needPreLoad;
        priority = plugin.priority;
        retryCount = plugin.retryCount;

        pluginId = plugin.pluginSv;
        String pluginDir = PluginFileHelper.getPluginDir(application, plugin);
        optimizedDir = pluginDir + File.separator + "oat";
        libraryDir = PluginFileHelper.getLibDir(application, plugin);
        String extra = plugin.classPaths;
        if (!TextUtils.isEmpty(extra)) {
            // Split on the platform path separator, which is ':' on Android. For example,
            // "a.dex:b.dex" with APK x.apk gives [x.apk, a.dex, b.dex].
            String[] more = extra.split(File.pathSeparator);
            classPaths = new String[more.length + 1];
            classPaths[0] = apkFilePath;
            System.arraycopy(more, 0, classPaths, 1, more.length);
        } else if (!TextUtils.isEmpty(apkFilePath)) {
            classPaths = new String[]{apkFilePath};
        }
    }

    public String getDexPath() {
        return apkFilePath;
    }

    public int getPluginId() {
        return pluginId;
    }
}
