package com.vivo.unionsdk.module.dynamic.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.dynamic.client.internal.HostManager;
import com.vivo.unionsdk.utils.LOG;

/**
 * Loads the in-app client host once per process: when the app declares PluginActivity, client
 * pages that no installed client handles open there, under the app's version as host version.
 */
public class DynamicLoader {
    private static final String TAG = "DynamicLoader";

    private DynamicLoader() {
    }

    public static synchronized void load(Context context) {
        if (HostManager.getInstance().isLoaded()) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getActivityInfo(new ComponentName(context, PluginActivity.class), 0);
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            HostManager.getInstance().setLoaded(info.versionCode);
            LOG.d(TAG, "load, host version = " + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, "load, host activity not declared", e);
        }
    }
}
