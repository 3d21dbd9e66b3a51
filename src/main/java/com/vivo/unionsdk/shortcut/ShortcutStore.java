/*
 * Turns each item into JSON and writes the whole array under one key, replacing the list saved
 * before.
 */
package com.vivo.unionsdk.shortcut;

import android.content.Context;

import com.vivo.unionsdk.utils.LOG;

import org.json.JSONArray;

import java.util.List;

/**
 * Keeps the last shortcut list the union server sent, as a JSON array in the order received.
 */
public class ShortcutStore {
    static final String PREFS_NAME = "com.vivo.unionsdk.shortcuts";
    static final String KEY_SHORTCUTS = "shortcuts";

    private ShortcutStore() {
    }

    public static void saveShortcuts(Context context, List<ShortcutItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (ShortcutItem item : items) {
                array.put(item.toJson());
            }
        } catch (Exception e) {
            LOG.e("ShortcutStore", "saveShortcuts failed", e);
            return;
        }
        // apply returns before the disk write finishes.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_SHORTCUTS, array.toString()).apply();
    }
}
