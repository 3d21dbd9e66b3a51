/*
 * Identifies which known Android emulator environment the app runs in by probing for store or
 * launcher activities listed for each environment. A static table maps each environment label to
 * its probes. A probe either resolves an explicit activity component or resolves a URI, and it
 * counts as present when the package manager finds a matching activity. detectInstalledLauncher
 * walks the table and stores the matching label in a shared atomic reference. getSelectedLauncher
 * reads that value back: null before detection and the string "null" when nothing matched.
 */
package com.vivo.unionsdk.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class LauncherDetector {
    /**
     * Keyed by environment label. HashMap iteration order, not insertion order, decides which
     * label wins when probes for several labels resolve.
     */
    private static final HashMap<String, List<LauncherCheck>> launchersByName = new HashMap();
    /**
     * Stays null until a scan completes. Any non-empty value, including the "null" sentinel, makes
     * later detection calls return at once.
     */
    private static final AtomicReference<String> selectedLauncher = new AtomicReference();

    private abstract static class LauncherCheck {
        abstract boolean checkAvailable(Context context);

        public LauncherCheck() {
        }

        /**
         * Turns any exception or error thrown by a probe into "not present", so one failing probe
         * cannot abort the scan.
         */
        boolean isAvailable(Context context) {
            try {
                return this.checkAvailable(context);
            } catch (Throwable t) {
                return false;
            }
        }
    }

    private static class UriLauncher extends LauncherCheck {
        protected final String uri;

        public UriLauncher(String uri) {
            this.uri = uri;
        }

        @Override
        boolean checkAvailable(Context context) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(this.uri));
            // resolveActivity with no flags returns null when no installed activity can handle the
            // intent, and that null is what marks the probe absent.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            return info != null;
        }
    }

    private static class ComponentLauncher extends LauncherCheck {
        protected final String packageName;
        protected final String className;

        public ComponentLauncher(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        boolean checkAvailable(Context context) {
            Intent intent = new Intent();
            intent.setClassName(this.packageName, this.className);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            return info != null;
        }
    }

    // Records the first emulator whose launcher or store resolves, or "null" when none does.
    public static void detectInstalledLauncher(Context context) {
        // A throw anywhere in the scan leaves the reference unset, so the next call scans again.
        try {
            if (!TextUtils.isEmpty(getSelectedLauncher())) {
                return;
            }

            for (Map.Entry<String, List<LauncherCheck>> entry : launchersByName.entrySet()) {
                boolean available = false;
                for (LauncherCheck check: entry.getValue()) {
                    // Uses |= rather than an early exit, so every probe in the list still runs
                    // after one has matched.
                    available |= check.isAvailable(context);
                }

                if (available) {
                    selectedLauncher.set(entry.getKey());
                    return;
                }
            }

            if (TextUtils.isEmpty(getSelectedLauncher())) {
                // The sentinel marks detection as done, so a device that matches no probe is not
                // rescanned on every call.
                selectedLauncher.set("null");
            }
        } catch (Throwable t) {
        }
    }

    public static String getSelectedLauncher() {
        return selectedLauncher.get();
    }

    static {
        // Runs at class load after the two static field initializers above it, so the map already
        // exists when entries are added.
        List<LauncherCheck> muMu = new ArrayList<>();
        muMu.add(new ComponentLauncher("com.mumu.store", "com.mumu.store.MainActivity"));
        muMu.add(new ComponentLauncher("com.mumu.launcher", "com.mumu.launcher.Launcher"));
        muMu.add(new ComponentLauncher("app.lawnchair", "app.lawnchair.LawnchairLauncher"));
        launchersByName.put("MuMu", muMu);

        List<LauncherCheck> nox = new ArrayList<>();
        nox.add(new UriLauncher("nox://app.center.cn/open"));
        nox.add(new UriLauncher("noxappcenter://appcenter/giftdetailpage"));
        launchersByName.put("夜神", nox);

        List<LauncherCheck> thunderSoftware = new ArrayList<>();
        thunderSoftware.add(new ComponentLauncher("com.android.flysilkworm", "com.android.flysilkworm.app.activity.FrameworkActivity"));
        launchersByName.put("雷电", thunderSoftware);

        List<LauncherCheck> microvirt = new ArrayList<>();
        microvirt.add(new ComponentLauncher("com.microvirt.market", "com.microvirt.market.activity.MainActivity"));
        microvirt.add(new ComponentLauncher("com.microvirt.launcher2", "com.microvirt.launcher.Launcher"));
        launchersByName.put("逍遥", microvirt);

        List<LauncherCheck> tencent = new ArrayList<>();
        tencent.add(new ComponentLauncher("com.tencent.launcher", "com.tencent.launcher.MainActivity"));
        launchersByName.put("腾讯手游助手", tencent);

        List<LauncherCheck> blueStacks = new ArrayList<>();
        blueStacks.add(new ComponentLauncher("com.uncube.launcher3", "com.bluestacks.launcher.activity.HomeActivity"));
        launchersByName.put("蓝叠", blueStacks);
    }
}
