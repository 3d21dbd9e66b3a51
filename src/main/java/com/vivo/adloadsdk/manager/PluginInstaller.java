/*
 * Checks a downloaded APK and fills a Plugin's component lists from it. install throws IOException
 * when the file is missing or is not a readable zip. After that, a package-manager parse that
 * throws or returns null leaves the Plugin unchanged and raises no error. Otherwise each declared
 * activity becomes a PluginActivityInfo and each receiver a PluginReceiverInfo, replacing the
 * matching list whenever the parse provides one.
 */
package com.vivo.adloadsdk.manager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.loader.PluginActivityInfo;
import com.vivo.adloadsdk.loader.PluginReceiverInfo;
import com.vivo.adloadsdk.manager.entity.Plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Installs a downloaded plugin APK: it must be a readable archive; the activities and receivers
 * it declares go into the plugin's info lists when the package manager can parse it.
 */
public class PluginInstaller {
    private static final String TAG = "PluginInstaller";

    private PluginInstaller() {
    }

    public static void install(Context context, File apk, Plugin plugin) throws IOException {
        if (apk == null || !apk.isFile()) {
            throw new IOException("plugin apk missing: " + apk);
        }
        // Opening the archive throws an IOException for a corrupt or non-zip file, and that is the
        // whole integrity check; the handle is closed at once.
        try (ZipFile ignored = new ZipFile(apk)) {
            // opening checks the archive
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS);
        } catch (Throwable th) {
            AdLogger.warn(TAG, "parse apk failed " + apk, th);
        }
        if (info == null) {
            AdLogger.debug(TAG, "no components read from " + apk);
            return;
        }
        if (info.activities != null) {
            List<PluginActivityInfo> activities = new ArrayList<>();
            for (ActivityInfo a : info.activities) {
                PluginActivityInfo item = new PluginActivityInfo();
                item.name = a.name;
                item.launchMode = a.launchMode;
                item.theme = a.theme;
                item.softInputMode = a.softInputMode;
                item.configChanges = a.configChanges;
                item.screenOrientation = a.screenOrientation;
                item.processName = a.processName;
                activities.add(item);
            }
            plugin.activityInfos = activities;
        }
        if (info.receivers != null) {
            List<PluginReceiverInfo> receivers = new ArrayList<>();
            // The package manager reports receivers as ActivityInfo; only the class name is kept,
            // so each item's actions stays null.
            for (ActivityInfo r : info.receivers) {
                PluginReceiverInfo item = new PluginReceiverInfo();
                item.name = r.name;
                receivers.add(item);
            }
            plugin.receiverInfos = receivers;
        }
    }
}
