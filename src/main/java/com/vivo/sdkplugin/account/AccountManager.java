package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the signed-in user per game package. WebManager.onLoginResult hands it the
 * user of a login, and null when the user logs out or a login fails.
 */
public class AccountManager {
    private final ConcurrentHashMap<String, UserInfo> users = new ConcurrentHashMap<>();

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Null when no user is logged in for the package.
     */
    public UserInfo getUserInfo(String pkgName) {
        return TextUtils.isEmpty(pkgName) ? null : users.get(pkgName);
    }

    public void setUserInfo(String pkgName, UserInfo userInfo) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (userInfo == null) {
            users.remove(pkgName);
        } else {
            users.put(pkgName, userInfo);
        }
    }

    private static class InstanceHolder {
        private static final AccountManager instance = new AccountManager();
    }
}
