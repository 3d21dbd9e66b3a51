/*
 * Drives periodic account-state checks for one game package while a client activity is resumed.
 * setup stores the context and package and clears AccountStateManager's flags; startMonitor
 * registers this object with MonitorScheduler under the tag MONITOR_ACCOUNT. Each onMonitorEvent
 * asks AccountStateManager for the state only if the user is logged in, the client is in the
 * foreground and querying is enabled. onGameForeground sends an immediate request and restarts
 * polling, and onGameBackground cancels it.
 */
package com.vivo.sdkplugin.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.UserInfo;
import com.vivo.unionsdk.FreezePageManager;
import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.utils.LOG;

public class AccountMonitor implements MonitorListener {
    /**
     * Set only by setup; until then startMonitor and onMonitorEvent return early because the name
     * is empty.
     */
    private String pkgName;
    private Context context;

    public static AccountMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public void setup(Context context, String pkgName) {
        this.context = context;
        this.pkgName = pkgName;
        // Clearing the flags means polling stays off until AccountStateManager.onLogin reads the
        // config again.
        AccountStateManager.getInstance().reset();
    }

    public void startMonitor(Long interval) {
        if (TextUtils.isEmpty(pkgName)) return;
        // The interval comes from AccountStateManager, which starts at -1 ms, so polling cannot
        // begin before onLogin has parsed a positive value; a null Long would throw when unboxed
        // here.
        if (interval <= 0) return;
        if (!WebManager.getInstance().hasResumedActivity()) {
            LOG.d("UnionAccountMonitor", "startMonitor, current client is background!");
            return;
        }
        LOG.d("UnionAccountMonitor", "startMonitor, pkg=" + pkgName);
        MonitorScheduler.getInstance().schedule("MONITOR_ACCOUNT", interval, 0, this);
    }

    public void stopMonitor() {
        LOG.d("UnionAccountMonitor", "stopMonitor");
        MonitorScheduler.getInstance().cancel("MONITOR_ACCOUNT");
    }

    @Override
    public void onMonitorEvent(String eventTag) {
        if (TextUtils.isEmpty(pkgName)) {
            LOG.d("UnionAccountMonitor", "onMonitorEvent, pkg error!");
            return;
        }
        UserInfo userInfo = AccountManager.getInstance().getUserInfo(pkgName);
        if (userInfo == null) {
            LOG.d("UnionAccountMonitor", "onMonitorEvent, pkgName=$pkgName not login!");
            return;
        }
        if (!WebManager.getInstance().hasResumedActivity()) {
            LOG.d("UnionAccountMonitor", "onMonitorEvent, pkgName=$pkgName is background, return");
            return;
        }
        if (!AccountStateManager.getInstance().isQueryNeeded()) {
            LOG.d("UnionAccountMonitor", "onMonitorEvent, PKG=$pkgName no need to query!");
            return;
        }
        LOG.i("UnionAccountMonitor", "onMonitorEvent, pkg=$pkgName start request account safe net api!");
        AccountStateManager.getInstance().requestState(context, pkgName);
    }

    /**
     * The parameter hides the field: the login and freeze-page checks use the argument, but
     * startMonitor and later scheduled events use the package stored by setup.
     */
    public void onGameForeground(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            LOG.d("UnionAccountMonitor", "onGameForeground, pkg error!");
            return;
        }
        UserInfo userInfo = AccountManager.getInstance().getUserInfo(pkgName);
        if (userInfo == null) {
            LOG.d("UnionAccountMonitor", "onGameForeground, no login user");
            return;
        }
        // Code 1005 is the same one AccountStateManager passes to jumpToForceClient, so an open
        // freeze page suppresses a new query.
        if (FreezePageManager.getInstance().hasFreezePage(pkgName, 1005)) {
            LOG.d("UnionAccountMonitor", "onGameForeground, has freeze page");
            return;
        }
        if (!AccountStateManager.getInstance().isQueryNeeded()) {
            LOG.d("UnionAccountMonitor", "onGameForeground,no need to query, return!");
            return;
        }
        AccountStateManager.getInstance().requestState(context, pkgName);
        // Polling restarts after the immediate request is sent, using the interval from the most
        // recent onLogin.
        startMonitor(AccountStateManager.getInstance().getInterval());
    }

    public void onGameBackground(String pkgName) {
        // A resumed client activity means the game is still visible, so polling continues.
        if (WebManager.getInstance().hasResumedActivity()) {
            LOG.i("UnionAccountMonitor", "onGameBackground, not real backGround");
            return;
        }
        if (!TextUtils.isEmpty(pkgName)) {
            stopMonitor();
        }
    }

    private static class InstanceHolder {
        private static final AccountMonitor instance = new AccountMonitor();
    }
}
