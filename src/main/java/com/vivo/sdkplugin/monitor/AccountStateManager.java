/*
 * Decides whether a game's logged-in account is frozen and, if so, opens the client's force page.
 * onLogin reads the frozenFlag and frozenInterval config values to enable querying and set the
 * poll interval, then starts AccountMonitor. requestState posts the user's tokens and device
 * parameters to the account-state API and parses data.frozen into FrozenStatusData;
 * handleFreezeState then opens the page on the UI thread when no freeze page exists and a client
 * activity is resumed. The querying flag allows one request at a time.
 */
package com.vivo.sdkplugin.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.UserInfo;
import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.FreezePageManager;
import com.vivo.unionsdk.cmd.HookUtil;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.FrozenStatusData;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.JsonDataParser;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountStateManager {
    private boolean queryEnabled = false; // 是否需要查询
    /**
     * Stays -1 until onLogin parses a value, which keeps startMonitor from polling.
     */
    private long intervalMs = -1; // 轮询的时间间隔，单位：毫秒
    /**
     * Set before the request is sent and cleared in both callbacks; reset also clears it, which
     * lets a new request start while an earlier one is still pending.
     */
    private boolean querying = false;

    public long getInterval() {
        return intervalMs;
    }

    public boolean isQueryNeeded() {
        return queryEnabled;
    }

    /**
     * intervalMs is kept, so a later onLogin whose interval fails to parse falls back to the last
     * good value.
     */
    public void reset() {
        queryEnabled = false;
        querying = false;
    }

    public static AccountStateManager getInstance() {
        return InstanceHolder.instance;
    }

    public void requestState(Context context, final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return;
        if (querying) {
            LOG.d("AccountStateManager", "requestState, pkg=" + pkgName + ", is now querying!");
            return;
        }
        LOG.d("AccountStateManager", "requestState, PKG " + pkgName);
        final HashMap<String, String> params = new HashMap<String, String>();
        // Checked before querying is set, so a package with no logged-in user leaves the flag
        // false.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo(pkgName);
        if (userInfo == null) {
            LOG.d("AccountStateManager", "requestState, user info is null, pkg =" + pkgName);
            return;
        }
        querying = true;
        params.put("pkgName", pkgName);
        params.put("vivotoken", userInfo.getVivoToken());
        params.put("openid", userInfo.getOpenId());
        params.put("subopenid", userInfo.getSubOpenId());
        UrlHelpers.appendDeviceParams(context, params);
        HttpRequest.send(ApiUrls.ACCOUNT_STATE, params, new DataLoadListener<FrozenStatusData>() {
            @Override
            public void onDataLoadFailed(DataLoadError error) {
                querying = false;
            }

            @Override
            public void onDataLoadSucceeded(FrozenStatusData data) {
                querying = false;
                LOG.d("AccountStateManager", "requestState, success, pkg =" + pkgName);
                handleFreezeState(pkgName, data.getFrozenFlag() == 1);
            }
        }, new JsonDataParser<FrozenStatusData>() {
            @Override
            protected FrozenStatusData parseData(JSONObject json) {
                FrozenStatusData data = new FrozenStatusData();
                // A null body still yields a FrozenStatusData object, so the success callback runs
                // rather than failing.
                if (json == null) return data;
                JSONObject dataJson = JsonParser.getJSONObject(json, "data");
                if (dataJson != null) {
                    // Stored as 1 or 0, and onDataLoadSucceeded counts only 1 as frozen.
                    data.setFrozenFlag(JsonParser.getBoolean(dataJson, "frozen") ? 1 : 0);
                }
                return data;
            }
        });
    }

    private void handleFreezeState(String pkgName, boolean freeze) {
        if (!freeze) {
            LOG.d("AccountStateManager", "onGetAccountFreezeState, no need to freeze");
            return;
        }
        LOG.d("AccountStateManager", "onAccountFreeze, need show dialog!");
        // Checked with the same 1005 code that jumpToForceClient opens below, so an existing
        // freeze page is not opened again.
        if (FreezePageManager.getInstance().hasFreezePage(pkgName, 1005)) {
            LOG.d("AccountStateManager", "onAccountFreeze, has freeze page");
            return;
        }
        if (!WebManager.getInstance().hasResumedActivity()) {
            LOG.i("AccountStateManager", "onAccountFreeze, is backGround");
            return;
        }
        // The top activity is looked up inside the UI task, and a null or finishing activity drops
        // the jump, because the foreground check above may be stale by the time the task runs.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                Activity activity = ShortcutManager.getInstance().getTopActivity();
                if (activity == null || activity.isFinishing()) return;
                Activity hookActivity = (new HookUtil()).hookActivity(activity, pkgName);
                JumpUtils.jumpToForceClient(hookActivity, 1005, pkgName, null);
            }
        });
    }

    public void onLogin(String pkgName) {
        String enable = ConfigManager.getInstance().getString("frozenFlag", "false");
        // Only the exact string "true" enables querying; the default "false" or any other text
        // disables it and skips starting the monitor.
        queryEnabled = TextUtils.equals(enable, "true");
        if (!queryEnabled) {
            LOG.d("AccountStateManager", "onLogin, do not need query");
            return;
        }
        String interval = ConfigManager.getInstance().getString("frozenInterval", "120");
        if (!TextUtils.isEmpty(interval)) {
            try {
                // The config value is in seconds, so the default "120" becomes 120000 ms; a
                // non-numeric value keeps the previous intervalMs, which is -1 on first login and
                // then stops startMonitor from polling.
                intervalMs = Long.parseLong(interval) * 1000;
            } catch (Exception e) {
                // 解析失败时保留原来的间隔
            }
        }
        LOG.d("AccountStateManager", "onLogin, interval=" + intervalMs);
        // Polling starts even when no user is logged in yet, because each scheduled event checks
        // the login itself.
        AccountMonitor.getInstance().startMonitor(intervalMs);
    }

    private static class InstanceHolder {
        private static final AccountStateManager instance = new AccountStateManager();
    }
}
