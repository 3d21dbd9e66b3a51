/*
 * Runs on the UI thread and hands the trimmed, icon-loaded shortcut list, with the listener's
 * context and callback, to the shortcut manager's updateDynamicShortcuts.
 */
package com.vivo.unionsdk.launch;

import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

class ShortcutDispatchTask extends SafetyTask {
    final ShortcutLoadListener listener;
    final List shortcuts;

    ShortcutDispatchTask(ShortcutLoadListener shortcutLoadListener, List list) {
        this.listener = shortcutLoadListener;
        this.shortcuts = list;
    }

    @Override
    public void doTask() {
        this.listener.shortcutManager.updateDynamicShortcuts(this.listener.context, this.shortcuts, this.listener.callback);
    }
}
