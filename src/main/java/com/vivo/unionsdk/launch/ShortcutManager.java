package com.vivo.unionsdk.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.vivo.sdkplugin.billing.BillingService;
import com.vivo.sdkplugin.callback.PayVerifyListener;
import com.vivo.sdkplugin.request.VerifyRequest;
import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.JsonDataParser;
import com.vivo.unionsdk.net.ParsedEntity;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.shortcut.ShortcutItem;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The platform's central manager: the app's dynamic shortcuts, the link to the union server
 * after consent, pay verification and payment, and the results of the union client's commands.
 */
public class ShortcutManager {
    private static final String TAG = "ShortcutManager";

    /**
     * Null until setDynamicShortcuts first runs, then the visibility it was asked for; reset to
     * null when a load fails, so a later consent pass loads again.
     */
    volatile Boolean hasSetDynamicShortcuts = null;
    volatile Context appContext;
    private volatile boolean privacyAgreed = false;

    public static ShortcutManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * With visible true, loads the shortcut list from the union server and hands it to a
     * ShortcutLoadListener; with false, removes the app's dynamic shortcuts.
     */
    public void setDynamicShortcuts(Context context, boolean visible, DynamicShortcutsCallback callback) {
        appContext = context.getApplicationContext();
        hasSetDynamicShortcuts = visible;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            LOG.w(TAG, "setDynamicShortcuts, not supported on " + Build.VERSION.SDK_INT);
            return;
        }
        android.content.pm.ShortcutManager system = context.getSystemService(android.content.pm.ShortcutManager.class);
        if (!visible) {
            system.removeAllDynamicShortcuts();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgName", context.getPackageName());
        UrlHelpers.appendDeviceParams(context, params);
        HttpRequest.send(ApiUrls.SHORTCUTS, params,
                new ShortcutLoadListener(this, context, callback, system.getMaxShortcutCountPerActivity()),
                new JsonDataParser<ParsedEntity>() {
                    @Override
                    protected ParsedEntity parseData(JSONObject json) {
                        ParsedEntity entity = new ParsedEntity();
                        JSONArray array = json == null ? null : json.optJSONArray("data");
                        if (array != null) {
                            List<ShortcutItem> items = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    items.add(ShortcutItem.fromJson(item));
                                }
                            }
                            entity.setData(items);
                        }
                        return entity;
                    }
                });
    }

    void onShortcutDataLoaded(Context context) {
        LOG.d(TAG, "onShortcutDataLoaded, pkg = " + context.getPackageName());
    }

    void handleLoadFailure(Context context) {
        LOG.d(TAG, "handleLoadFailure, pkg = " + context.getPackageName() + ", load again on the next pass");
        hasSetDynamicShortcuts = null;
    }

    /**
     * Sets the items as the app's dynamic shortcuts and reports 0 when the system took them, -1
     * when it refused.
     */
    void updateDynamicShortcuts(Context context, List<ShortcutItem> items, DynamicShortcutsCallback callback) {
        List<ShortcutInfo> infos = new ArrayList<>();
        for (ShortcutItem item : items) {
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, item.getId())
                    .setShortLabel(item.getName())
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getJumpUrl())));
            if (item.getIcon() != null) {
                builder.setIcon(Icon.createWithBitmap(item.getIcon()));
            }
            infos.add(builder.build());
        }
        boolean set;
        try {
            set = context.getSystemService(android.content.pm.ShortcutManager.class).setDynamicShortcuts(infos);
        } catch (Exception e) {
            LOG.e(TAG, "updateDynamicShortcuts failed", e);
            set = false;
        }
        LOG.d(TAG, "updateDynamicShortcuts, count = " + infos.size() + ", set = " + set);
        if (callback != null) {
            callback.onDynamicShortcutsStatus(set ? 0 : -1);
        }
    }

    /**
     * Consent passed without restriction: from now on the manager talks to the union server.
     */
    public void onPrivacyAgreed() {
        privacyAgreed = true;
    }

    public boolean isServerConnected() {
        return privacyAgreed;
    }

    /**
     * The last resumed game activity, as WebManager's lifecycle tracking records it; null when
     * none is alive.
     */
    public Activity getTopActivity() {
        return WebManager.getInstance().topActivity;
    }

    /**
     * Keeps the user's real-name status from the union client under
     * com.vivo.unionsdk.AUTHENTIC_RESULT in the app's default preferences.
     */
    public void onAuthenticResult(int result) {
        Context context = WebManager.getInstance().appContext;
        LOG.d(TAG, "onAuthenticResult, result = " + result);
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("com.vivo.unionsdk.AUTHENTIC_RESULT", result).apply();
        }
    }

    /**
     * Hands an order to billing. A null order (the client sent no valid one) is only logged.
     */
    public void sendPayInfo(VivoPayInfo payInfo) {
        if (payInfo == null) {
            LOG.e(TAG, "sendPayInfo, no pay info");
            return;
        }
        int result = BillingService.pay(payInfo);
        LOG.d(TAG, "sendPayInfo, pay result = " + result);
    }

    /**
     * Asks the union server to verify a payment. The listener hears on the UI thread the answer's
     * resultCode (0 when verified), the server's error code, or -1 when no usable answer came.
     */
    public void verifyPay(VerifyRequest request, final PayVerifyListener listener, String callFrom) {
        HashMap<String, String> params = new HashMap<>(request.getParams());
        params.put("callFrom", callFrom);
        UrlHelpers.appendDeviceParams(WebManager.getInstance().appContext, params);
        HttpRequest.send(ApiUrls.PAY_VERIFY, params, new DataLoadListener<ParsedEntity>() {
            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(TAG, "verifyPay failed, " + error);
                deliver(error.getErrorCode());
            }

            @Override
            public void onDataLoadSucceeded(ParsedEntity entity) {
                deliver((Integer) entity.getData());
            }

            private void deliver(final int resultCode) {
                ThreadUtils.runOnUiThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        listener.onVerifyResult(resultCode);
                    }
                });
            }
        }, new JsonDataParser<ParsedEntity>() {
            @Override
            protected ParsedEntity parseData(JSONObject json) {
                ParsedEntity entity = new ParsedEntity();
                JSONObject data = json == null ? null : json.optJSONObject("data");
                entity.setData(data == null ? -1 : data.optInt("resultCode", -1));
                return entity;
            }
        });
    }

    private static class InstanceHolder {
        private static final ShortcutManager instance = new ShortcutManager();
    }
}
