package com.vivo.adloadsdk.file;

import android.content.Context;

import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.utils.AdLibUtils;

import java.io.File;

/**
 * Where a plugin's files live: &lt;plugin root&gt;/&lt;pluginSv&gt;, its libraries in lib/arm64 below
 * that. The root is the one the store's files are copied to.
 */
public class PluginFileHelper {

    private PluginFileHelper() {
    }

    public static String getPluginDir(Context context, Plugin plugin) {
        return AdLibUtils.getPluginRootDir(context) + File.separator + plugin.pluginSv;
    }

    public static String getLibDir(Context context, Plugin plugin) {
        return getPluginDir(context, plugin) + File.separator + "lib" + File.separator + "arm64";
    }

    /**
     * The directory a plugin's APK is written to, created when missing.
     */
    public static String getFilePath(Context context, Plugin plugin) {
        String dir = getPluginDir(context, plugin);
        new File(dir).mkdirs();
        return dir;
    }
}
