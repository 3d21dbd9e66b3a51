package com.vivo.unionsdk.launch;

import android.content.Context;

/**
 * Decides whether the platform runs restricted after consent. The host turns reporting off for
 * good with report type -1 (PrivacyManager.setPassState): then consent is reported under type 1
 * and the shortcut manager is not told of it.
 */
public class ShortcutPolicy {

    public static ShortcutPolicy getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isRestricted(Context context, int reportType) {
        return reportType == -1;
    }

    private static class InstanceHolder {
        private static final ShortcutPolicy instance = new ShortcutPolicy();
    }
}
