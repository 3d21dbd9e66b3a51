/*
 * Handles a failed shortcut data request on the UI thread. It logs the error, then lets the
 * shortcut manager run its failure handling for the listener's context, and only after that
 * reports status -6 to the callback if one was supplied.
 */
package com.vivo.unionsdk.launch;

import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class ShortcutLoadErrorTask extends SafetyTask {
    final DataLoadError error;
    final ShortcutLoadListener listener;

    ShortcutLoadErrorTask(ShortcutLoadListener shortcutLoadListener, DataLoadError error) {
        this.listener = shortcutLoadListener;
        this.error = error;
    }

    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas error :" + this.error.toString());

        this.listener.shortcutManager.handleLoadFailure(this.listener.context);

        if (this.listener.callback != null) {
            this.listener.callback.onDynamicShortcutsStatus(-6);
        }
    }
}
