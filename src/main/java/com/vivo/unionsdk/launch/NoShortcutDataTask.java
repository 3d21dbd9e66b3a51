/*
 * Logs that the request returned no shortcut data and, when a callback was supplied, reports
 * status -7 to it; the shortcut load listener posts this task to the UI thread.
 */
package com.vivo.unionsdk.launch;

import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class NoShortcutDataTask extends SafetyTask {
    final ShortcutLoadListener listener;

    NoShortcutDataTask(ShortcutLoadListener shortcutLoadListener) {
        this.listener = shortcutLoadListener;
    }

    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas empty");

        if (this.listener.callback != null) {
            this.listener.callback.onDynamicShortcutsStatus(-7);
        }
    }
}
