/*
 * Keeps plugin flags in the plugin preferences from VivoLibAdGlobalSp and creates and caches the
 * plugin root directory under the app's files directory. Reads and saveIsPluginFromStore run on
 * the caller's thread. setPreRunningPsv hands its write to the common worker pool, so a read made
 * right after it may still return the old value.
 */
package com.vivo.mobilead.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.mobilead.util.VivoLibAdGlobalSp;

import java.io.File;

public class AdLibUtils {
    private static final String TAG = "AdLibUtils";
    private static String sROOT;

    public static AdLibUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isPluginFromStore(Context context) {
        // Defaults to 1, so when nothing has been saved the plugin counts as coming from the
        // store.
        return VivoLibAdGlobalSp.getPluginInstance(context).getInt("KEY_isPluginFromStore", 1) == 1;
    }

    public String getPreRunningPsv(Context appContext) {
        return VivoLibAdGlobalSp.getPluginInstance(appContext).getString("vivo_ad_run_psv", "");
    }

    public void saveIsPluginFromStore(Context context, int isPluginFromStore) {
        VivoLibAdGlobalSp.getPluginInstance(context).putInt("KEY_isPluginFromStore", isPluginFromStore);
    }

    public void setPreRunningPsv(final Context context, final String pluginSv) {
        AdLibWorkerThread.commonExecute(new SafeRunnable() {
            @Override public void safelyRun() {
                VivoLibAdGlobalSp.getPluginInstance(context).putString("vivo_ad_run_psv", pluginSv);
            }
        });
    }

    /**
     * 获取插件根目录
     */
    public static synchronized String getPluginRootDir(Context context) {
        // The path is built once per process and cached, so later calls return it even for another
        // Context; synchronized stops two first callers from both creating the directory.
        if (TextUtils.isEmpty(sROOT)) {
            File dir = new File(context.getFilesDir(), "plugins");
            if (!dir.exists()) {
                dir.mkdir();
            }
            sROOT = dir.getPath();
        }
        return sROOT;
    }

    private static final class SingletonHolder {

        public static final AdLibUtils INSTANCE = new AdLibUtils();
    }
}
