/*
 * A singleton that starts the SDK for the host app, sends account results to callbacks registered
 * per activity, opens web pages through a client jump and tracks which game activities are in
 * front. init must run first, because it stores the application context and package name that the
 * other methods use. init also replays consent when the stored flag says it was already given, and
 * it registers lifecycle callbacks. Those callbacks keep topActivity, the resumed-activity map and
 * the active list current, and openWebPage jumps from topActivity. onLoginResult updates login
 * state in several stores, then notifies each callback and reports the result.
 */
package com.vivo.unionsdk.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.UserInfo;
import com.vivo.sdkplugin.monitor.AccountMonitor;
import com.vivo.sdkplugin.monitor.AccountStateManager;
import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.ActivityFilter;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.cmd.ClientLoginOverCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.dynamic.client.internal.HostManager;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.DataReporter;
import com.vivo.unionsdk.stat.SdkTracker;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebManager {
    /**
     * Null until the first init; its value doubles as the "already initialized" flag.
     */
    Context appContext;
    /**
     * Keyed by activity class canonical name, so each class holds at most one callback. An entry
     * goes away when an activity of that class is destroyed.
     */
    private HashMap<String, VivoAccountCallback> accountCallbacks;
    /**
     * Written only by the lifecycle callbacks: true after a game activity resumes, false after any
     * other lifecycle event.
     */
    private boolean foreground;
    /**
     * The most recently resumed game activity; cleared when that same activity is destroyed.
     */
    Activity topActivity = null;
    private String packageName;
    private int appType;
    private static WebManager instance;
    private UserInfo loginInfo;

    public UserInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    public void init(Context context, VivoConfigInfo configInfo) {
        SdkTracker.trackInitStart(appContext);

        // A second init only logs and tracks; the context and config from the first call stay in
        // effect.
        if (appContext != null) {
            LOG.w("WebManager", "vivo sdk has initailed!");

            SdkTracker.trackInitFinish(false, appContext);
        } else {
            appContext = context.getApplicationContext();
            packageName = appContext.getPackageName();
            appType = configInfo.getAppType();
            LOG.i("WebManager", "CP invoke init, pkg = " + packageName + "  appType = "
                    + appType + ", sdkVersion = 4.9.3.1, hostVersion = "
                    + HostManager.getInstance().getHostVersion());

            // The stored flag is keyed by package name. When it is true, consent is treated as
            // already given and its follow-up work runs now.
            if (SdkPreferences.getInstance(context).getBoolean(context.getPackageName(), false)) {
                PrivacyManager.getInstance().onPrivacyPassed(context);
            }

            // The cast requires the application context to be an Application instance.
            this.registerLifecycleCallbacks((Application) appContext);
            SdkTracker.trackInitFinish(false, appContext);
            AccountMonitor.getInstance().setup(appContext, packageName);
        }
    }

    public void registerAccountCallback(Activity activity, VivoAccountCallback vivoAccountCallback) {
        if (null == activity) {
            return;
        }

        if (this.accountCallbacks == null) {
            this.accountCallbacks = new HashMap<>();
        }

        // Registering again from the same activity class replaces the earlier callback.
        this.accountCallbacks.put(activity.getClass().getCanonicalName(), vivoAccountCallback);
    }

    public void onLoginResult(int resultCode, UserInfo info, int logoutCode) {
        Context context = appContext;
        VivoAccountCallback callback = null;
        // Counts as logged in only when init has run, the code is 0 and info is present. Every
        // other result clears the stored user info.
        boolean loginState = context != null && resultCode == 0 && info != null;

        AccountManager.getInstance().setUserInfo(packageName, loginState ? info : null);
        if (loginState) {
            AccountStateManager.getInstance().onLogin(packageName);
        }

        if (context != null) {
            // commit writes synchronously, so the flag is stored before any callback runs.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", loginState).commit();
        }

        try {
            // Exceptions from the connection check or the send are swallowed so they cannot stop
            // the callbacks below.
            if (ShortcutManager.getInstance().isServerConnected() && loginState) {
                CommandClient.getInstance().sendCommandToServer(packageName,
                        new ClientLoginOverCommand());
            }
        } catch (Throwable t) {

        }

        if (info != null) {
            // The uid is saved whenever info is present, even for a non-zero code.
            AccountStore.getInstance(appContext).saveUid(info.getUid());
        }

        if (this.accountCallbacks != null) {
            Iterator<Map.Entry<String, VivoAccountCallback>> itr = this.accountCallbacks.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, VivoAccountCallback> currentItem = itr.next();
                if ((callback = currentItem.getValue()) == null) {
                    continue;
                }

                final String key = (currentItem.getKey() == null
                        || !(currentItem.getKey() instanceof String)) ? "" : currentItem.getKey();

                if (currentItem.getKey() != null) {
                    LOG.d("WebManager", "callbackKey = " + key);
                }

                LOG.d("WebManager", "callback = " + callback.toString());

                // Branches on resultCode and info, not loginState, so callbacks hear a login even
                // before init has run. Code 0 with null info falls through to the cancel branch.
                if (resultCode == 0 && info != null) {
                    callback.onVivoAccountLogin(info.getName(), info.getOpenId(), info.getToken());

                    // The plugin stub activity gets the login callback but must not report it.
                    try {
                        if (TextUtils.equals(PluginActivity.class.getCanonicalName(), key)) {
                            LOG.d("WebManager", "callbackKey = " + key + ", no need to cal");
                            continue;
                        }
                    } catch (Throwable ignore) {
                    }
                    // Reported once per notified callback, so with two registered activity classes
                    // one login produces two 197 events.
                    reportLogin(resultCode, info.getUid(), info.getOpenId());
                } else if (resultCode == 2) {
                    // A logout is passed to the callback but not reported.
                    callback.onVivoAccountLogout(logoutCode);
                } else {
                    callback.onVivoAccountLoginCancel();

                    try {
                        if (TextUtils.equals(PluginActivity.class.getCanonicalName(), key)) {
                            LOG.d("WebManager", "callbackKey = " + key + ", no need to cal");
                            continue;
                        }
                    } catch (Throwable ignore) {
                    }
                    reportLogin(resultCode, null, null);
                }
            }
        }

        // Receives true for every non-zero code, logout included.
        SdkTracker.trackLoginFinish(resultCode != 0, appContext);
    }

    /**
     * custom1 is "0" for code 0, null for code 2, and "1" otherwise.
     */
    private void reportLogin(int resultCode, String uid, String openId) {
        String loginResult = null;
        if (resultCode == 0) {
            loginResult = "0";
        } else if (resultCode != 2) {
            loginResult = "1";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("key", "197");
        params.put("custom1", loginResult);
        params.put("custom2", "5");
        // uid and openId are null for every non-success result.
        DataReporter.reportAccountEvent(params, appContext, appType, packageName, uid, openId);
    }

    public void reportEvent(String channel) {
        // Sends "1" when the channel is null or empty and "0" otherwise.
        DataReporter.reportSimpleEvent(appContext, "9034", TextUtils.isEmpty(channel) ? "1" : "0");
    }

    public void openWebPage(Activity activity, String url, int pageType) {
        // Only http and https URLs open; any other URL returns silently.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }

        try {
            // Page types other than 0 and 1 open without tracking. A failure in tracking or in the
            // device-id lookup is ignored, so the page still opens.
            if (pageType == 0) {
                SdkTracker.trackNormalPageOpen(activity.getApplicationContext());
            } else if (pageType == 1) {
                SdkTracker.trackPopupPageOpen(activity.getApplicationContext());
            }

            ensureDeviceIds(activity.getApplicationContext());
        } catch (Throwable t) {

        }

        HashMap<String, String> params = new HashMap<>();
        params.put("j_type", String.valueOf(1001));
        params.put("webUrl", url);
        params.put("pageType", String.valueOf(pageType));
        // Jumps from the last resumed game activity when there is one, but always takes the
        // package name from the passed activity, which must be non-null.
        JumpUtils.jumpToClientActivity(this.topActivity != null
                ? this.topActivity : activity, "vivounion://union.vivo.com/openjump", activity.getPackageName(), params);
    }

    private void ensureDeviceIds(Context context) {
        try {
            // Reads device ids locally only when the host is not expected to supply them.
            if (!Device.needHostGetDeviceId()) {
                Device.getDeviceAvalidIds(context.getApplicationContext());
            }
        } catch (Throwable e) {
            LOG.e("WebManager", "error", e);
        }
    }

    public void setLoginInfo(UserInfo info) {
        this.loginInfo = info;
    }

    /**
     * Keyed by activity class. A class is marked true only when one of its game activities resumes
     * and false when any of its activities pauses.
     */
    private HashMap<String, Boolean> activityStates = new HashMap<>();
    /**
     * Game activities that have resumed and not yet paused; each is added at most once.
     */
    private ArrayList<Activity> activeActivities = new ArrayList<Activity>();

    public boolean hasResumedActivity() {
        // True when any activity class was last marked resumed.
        return activityStates.containsValue(true);
    }

    private void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                foreground = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                foreground = false;

                if (topActivity == activity) {
                    topActivity = null;
                }

                if (accountCallbacks != null) {
                    accountCallbacks.remove(activity.getClass().getCanonicalName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                foreground = false;
                activityStates.put(activity.getClass().getCanonicalName(), false);
                activeActivities.remove(activity);

                // Fires on any pause that leaves the list empty. That includes pauses of non-game
                // activities while no game activity is resumed.
                if (activeActivities.isEmpty()) {
                    AccountMonitor.getInstance().onGameBackground(packageName);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Non-game activities are skipped here, so they never become topActivity or set
                // foreground.
                if (ActivityFilter.isGameActivity(activity.getClass().getCanonicalName())) {
                    topActivity = activity;
                    foreground = true;
                    activityStates.put(activity.getClass().getCanonicalName(), true);

                    if (!activeActivities.contains(activity)) {
                        activeActivities.add(activity);
                    }

                    AccountMonitor.getInstance().onGameForeground(packageName);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                foreground = false;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                foreground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                foreground = false;
            }
        });
    }
}
