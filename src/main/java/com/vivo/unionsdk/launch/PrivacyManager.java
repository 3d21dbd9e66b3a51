/*
 * Holds the process-wide privacy-consent state and runs the setup that has to wait for consent.
 * onPrivacyPassed reports a consent event and notifies the shortcut manager when the shortcut
 * policy is not restricted. It then calls doPassAction, which refreshes the device-model config
 * and may start dynamic loading, depending on config and OS version. On vivo devices doPassAction
 * also schedules dynamic-shortcut setup if shortcuts have not been set yet. setPassState and
 * setStatusCode supply the report type and status code that the consent event carries.
 */
package com.vivo.unionsdk.launch;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.module.dynamic.loader.DynamicLoader;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.report.DataReporter;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.HashMap;

public class PrivacyManager {

    /**
     * Starts true, so setStatusCode is ignored until setPassState records a failed pass.
     */
    private boolean passed;
    private int statusCode;
    /**
     * Once it becomes -1 it never changes again, because setPassState only overwrites it while it
     * is not -1.
     */
    private int reportType;

    /**
     * The holder class loads only on the first call, so the instance is created lazily, and JVM
     * class initialization builds it exactly once.
     */
    public static PrivacyManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final PrivacyManager instance = new PrivacyManager();
    }

    public PrivacyManager() {
        this.passed = true;
        this.statusCode = 1;
        this.reportType = 1;
    }

    // Stores whether this device's model is on the configured model list.
    private void fetchModelConfig(final Context ctx) {
        final String tag;
        // The config key and the preference key are the same string, chosen by device brand.
        if (Helpers.isVivoMobile()) {
            tag = "H5ModelList";
        } else {
            tag = "APKModelList";
        }

        ConfigManager.getInstance().loadConfig(ctx.getPackageName(), new ConfigManager.ConfigLoadCallback() {
            @Override
            public void onConfigLoaded() {
                boolean supported = false;
                String modelList = ConfigManager.getInstance().getString(tag, "");
                if (!TextUtils.isEmpty(modelList)) {
                    // Matching is by substring. "all" anywhere in the list enables every model;
                    // otherwise the product name counts as listed if it occurs anywhere inside the
                    // list text. An empty or missing list stores false.
                    if (modelList.contains("all")) {
                        supported = true;
                    } else {
                        supported = modelList.contains(Device.getProductName());
                    }
                }
                SdkPreferences.getInstance(ctx).putBoolean(tag, supported);
            }
        });
    }

    public boolean isPassed() {
        return this.passed;
    }

    public void setPassState(boolean isPass, int reportType) {
        this.passed = isPass;
        // Tests the stored value, not the argument. For example, setPassState(false, -1) followed
        // by setPassState(true, 3) leaves reportType at -1.
        if (this.reportType != -1) {
            this.reportType = reportType;
        }

    }

    public void doPassAction(Context ctx) {
        if (ctx == null) {
            LOG.e("PrivacyManager", "doPassAction, context is null!");
            return;
        }
        LOG.setLog(ctx);

        fetchModelConfig(ctx);

        // Config defaults: useSdkLoad "1", vUseLoad "0" and loadMinVer 23. The value 23 is also
        // used when loadMinVer does not parse.
        boolean useSdkLoad = TextUtils.equals(ConfigManager.getInstance().getString("useSdkLoad", "1"), "1");
        boolean useVivoLoad = TextUtils.equals(ConfigManager.getInstance().getString("vUseLoad", "0"), "1");
        int minVersion = Helpers.stringToInt(ConfigManager.getInstance()
                .getString("loadMinVer", String.valueOf(23)), 23);
        // Example: on a vivo device with the default config, vUseLoad is "0", so nothing loads. On
        // another brand at API 23 or higher, a third-party app loads.
        if (Helpers.isThirdApp() && useSdkLoad && (Build.VERSION.SDK_INT >= minVersion) &&
            (!Helpers.isVivoMobile() || useVivoLoad)) {
            DynamicLoader.load(ctx);
        }

        LOG.d("PrivacyManager", "doPassAction, request config, isVivoMobile:" + Helpers.isVivoMobile());

        if (Helpers.isVivoMobile()) {
            // Runs after a 300 ms delay on the UI thread. The null check inside skips setup
            // whenever shortcuts were already set by an earlier call, whatever its outcome.
            ThreadUtils.runOnUiThread(300L, new SafetyTask() {
                @Override
                public void doTask() {
                    LOG.d("PrivacyManager", "setDynamicShortcuts mHasSetDynamicShortcuts " + ShortcutManager.getInstance().hasSetDynamicShortcuts);
                    if (ShortcutManager.getInstance().hasSetDynamicShortcuts == null) {
                        ShortcutManager.getInstance().setDynamicShortcuts(ctx, true, new DynamicShortcutsCallback() {
                            @Override
                            public void onDynamicShortcutsStatus(int status) {
                                LOG.d("PrivacyManager", "setDynamicShortcuts onDynamicShortcutsStatus " + status);
                            }
                        });
                        LOG.d("PrivacyManager", "setDynamicShortcuts visibility true");
                    }
                }
            });
        }
    }

    /**
     * ctx must be non-null, because it is dereferenced here before doPassAction's own null check.
     */
    public void onPrivacyPassed(Context ctx) {
        this.passed = true;
        Context applicationContext = ctx.getApplicationContext();
        // When restricted, reports event 108 with the current time, using report type 1 and the
        // application context. Otherwise it reports event 142 carrying the status code under the
        // stored report type.
        if (ShortcutPolicy.getInstance().isRestricted(ctx, this.reportType)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
            params.put("key", "108");
            params.put("value", "--");

            DataReporter.reportEvent(params, applicationContext, 1, applicationContext.getPackageName(), null);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("key", "142");
            params.put("value", String.valueOf(this.statusCode));

            DataReporter.reportEvent(params, ctx, this.reportType, ctx.getPackageName(), null);
        }

        // Queries the policy a second time, so the shortcut manager is notified only when this
        // second check says not restricted.
        if (!ShortcutPolicy.getInstance().isRestricted(ctx, this.reportType)) {
            ShortcutManager.getInstance().onPrivacyAgreed();
        }

        LOG.d("PrivacyManager", "doPassAction is pass..");
        doPassAction(ctx);
    }

    /**
     * Only takes effect while consent has not passed, that is after setPassState(false, ...) and
     * before onPrivacyPassed.
     */
    public void setStatusCode(int statusCode) {
        if (this.passed) {
            return;
        }

        this.statusCode = statusCode;
    }
}
