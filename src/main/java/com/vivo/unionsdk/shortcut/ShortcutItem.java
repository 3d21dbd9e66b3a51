/*
 * Carries one shortcut between its JSON form and the list that shows it. fromJson and toJson use
 * the same keys; only the icon bitmap, set later through setIcon, stays out of the JSON.
 */
package com.vivo.unionsdk.shortcut;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dynamic shortcut from the union server: id, label, icon address, the page it opens and its
 * place in the list. Items sort by that place, lowest first.
 */
public class ShortcutItem implements Comparable<ShortcutItem> {
    private final String id;
    private final String name;
    private final String iconUrl;
    private final String jumpUrl;
    private final int order;
    private Bitmap icon;

    public ShortcutItem(String id, String name, String iconUrl, String jumpUrl, int order) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.jumpUrl = jumpUrl;
        this.order = order;
    }

    /**
     * A missing key gives an empty string, or 0 for order, so an item without an order sorts as 0.
     */
    public static ShortcutItem fromJson(JSONObject json) {
        return new ShortcutItem(json.optString("id"), json.optString("name"), json.optString("icon"),
                json.optString("url"), json.optInt("order"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("icon", iconUrl).put("url", jumpUrl)
                .put("order", order);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public int compareTo(ShortcutItem other) {
        // Integer.compare cannot overflow as subtraction could; orders 2 and 5 give a negative
        // result, so 2 comes first, and equal orders give 0.
        return Integer.compare(order, other.order);
    }
}
