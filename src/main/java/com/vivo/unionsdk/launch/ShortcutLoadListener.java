/*
 * Receives the result of a shortcut data request and turns it into UI-thread tasks. A failure
 * posts the error task. A success records the load time and notifies the shortcut manager, then
 * either posts the no-data task or processes the list. Processing saves the full list, sorts it,
 * keeps the first limit items, loads their icons and posts them for dispatch. Icons are fetched
 * inline on the thread that delivers the result, before anything reaches the UI thread.
 */
package com.vivo.unionsdk.launch;

import android.content.Context;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.IconLoader;
import com.vivo.unionsdk.net.ParsedEntity;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.shortcut.ShortcutItem;
import com.vivo.unionsdk.shortcut.ShortcutStore;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

class ShortcutLoadListener implements DataLoadListener {
    final Context context;
    final DynamicShortcutsCallback callback;
    final int limit;
    final ShortcutManager shortcutManager;

    ShortcutLoadListener(ShortcutManager shortcutManager, Context context, DynamicShortcutsCallback dynamicShortcutsCallback, int limit) {
        this.shortcutManager = shortcutManager;
        this.context = context;
        this.callback = dynamicShortcutsCallback;
        this.limit = limit;
    }

    @Override
    public void onDataLoadFailed(DataLoadError error) {
        ThreadUtils.runOnUiThread(new ShortcutLoadErrorTask(this, error));
    }

    @Override
    public void onDataLoadSucceeded(ParsedEntity entity) {
        SdkPreferences.getInstance(this.shortcutManager.appContext).setShortcutLoadTime(System.currentTimeMillis());

        this.shortcutManager.onShortcutDataLoaded(this.context);

        List list = (List) entity.getData();

        if (list == null || list.isEmpty()) {
            ThreadUtils.runOnUiThread(new NoShortcutDataTask(this));
            return;
        }

        // Saves before sorting, so the store keeps the order in which the data arrived. The sort
        // needs list elements that are mutually comparable.
        ShortcutStore.saveShortcuts(this.context, list);
        Collections.sort(list);

        if (list.isEmpty()) {
            ThreadUtils.runOnUiThread(new EmptyShortcutTask(this));
            return;
        }
        // Example: 5 items with limit 3 keep the first three after sorting, while 2 items with
        // limit 3 keep both. A limit of 0 yields an empty view, so nothing is dispatched and the
        // callback is never called.
        List subList = list.size() >= this.limit ? list.subList(0, this.limit) : list;
        for (ShortcutItem item : (List<ShortcutItem>) subList) {
            item.setIcon(new IconLoader().loadIcon(item.getIconUrl()));
        }

        if (!subList.isEmpty()) {
            ThreadUtils.runOnUiThread(new ShortcutDispatchTask(this, subList));
        }
    }
}
