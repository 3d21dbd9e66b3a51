/*
 * Logs that the sorted shortcut list came out empty and, when a callback was supplied, reports
 * status -8 to it; the shortcut load listener posts this task to the UI thread.
 */
package com.vivo.unionsdk.launch;

import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class EmptyShortcutTask extends SafetyTask {
    final ShortcutLoadListener listener;

    EmptyShortcutTask(ShortcutLoadListener shortcutLoadListener) {
        this.listener = shortcutLoadListener;
    }

    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas empty: invalid");

        if (this.listener.callback != null) {
            this.listener.callback.onDynamicShortcutsStatus(-8);
        }
    }
}
