package com.vivo.unionsdk.open;

/**
 * Outcome of setting the app's dynamic shortcuts (negative values are failures).
 */
public interface DynamicShortcutsCallback {
    void onDynamicShortcutsStatus(int status);
}
