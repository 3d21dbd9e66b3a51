/*
 * Holds the app id given at init and drives sign-in against the union server. initSdk must come
 * first: it stores the app id that login sends and hands the context to Helpers and WebManager.
 * login posts the app id and package, and turns the reply into a user only when it carries an
 * openId. deliverLogin then passes the outcome to WebManager on the main thread. The exit dialog
 * reports the player's choice to the caller's callback.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.sdkplugin.account.UserInfo;
import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.launch.PrivacyManager;
import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.JsonDataParser;
import com.vivo.unionsdk.net.ParsedEntity;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The platform's entry point for the game: init, privacy consent, login through the union server,
 * account callbacks and the exit dialog.
 */
public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    // Any result other than 0 (login) and 2 (logout) is a cancel for WebManager.onLoginResult.
    static final int LOGIN_CANCEL = -1;

    /**
     * Volatile, so the value written by initSdk is seen by login on whatever thread it runs;
     * before initSdk it is null and login sends that.
     */
    private static volatile String sAppId;

    private VivoUnionSDK() {
    }

    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        LOG.d(TAG, "initSdk, appId = " + appId + ", debug = " + debug);
        sAppId = appId;
        Helpers.setAppContext(context);
        WebManager.getInstance().init(context, configInfo);
    }

    // Consent is kept under the package name, where WebManager.init looks for it on later starts.
    public static void onPrivacyAgreed(Context context) {
        Helpers.setAppContext(context);
        SdkPreferences.getInstance(context).putBoolean(context.getPackageName(), true);
        PrivacyManager.getInstance().onPrivacyPassed(context);
    }

    public static void setOaidCollection(Context context, boolean enable) {
        // The context is not used; only the collection flag reaches Device.
        Device.setIdCollection(enable);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        WebManager.getInstance().registerAccountCallback(activity, callback);
    }

    /**
     * Signs in with the app id given to initSdk. The result reaches WebManager on the main thread,
     * so always after this call returns.
     */
    public static void login(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", sAppId);
        params.put("pkgName", activity.getPackageName());
        HttpRequest.send(ApiUrls.LOGIN, params, new DataLoadListener<ParsedEntity>() {
            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(TAG, "login failed, " + error);
                // A failed request is delivered as a null user, which deliverLogin turns into a
                // cancel.
                deliverLogin(null);
            }

            @Override
            public void onDataLoadSucceeded(ParsedEntity entity) {
                // getData is null when the parser found no openId, so an answer without one also
                // ends as a cancel.
                deliverLogin((UserInfo) entity.getData());
            }
        }, new JsonDataParser<ParsedEntity>() {
            @Override
            protected ParsedEntity parseData(JSONObject json) {
                ParsedEntity entity = new ParsedEntity();
                // A null body or one without a data object leaves the entity empty.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                // optString gives an empty string for a missing key, so this check rejects both an
                // absent and an empty openId.
                if (data != null && data.optString("openId").length() > 0) {
                    entity.setData(new UserInfo(data.optString("uid"), data.optString("name"),
                            data.optString("openId"), data.optString("subOpenId"),
                            data.optString("token"), data.optString("vivoToken")));
                }
                return entity;
            }
        });
    }

    private static void deliverLogin(final UserInfo user) {
        // Posted even from the main thread, so delivery never happens inside login itself;
        // SafetyTask keeps an exception thrown in WebManager from reaching the main thread.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // The login info is set before the result goes out, so by the time onLoginResult
                // runs WebManager already holds it, or null after a failure.
                WebManager.getInstance().setLoginInfo(user);
                WebManager.getInstance().onLoginResult(user != null ? 0 : LOGIN_CANCEL, user, 0);
            }
        });
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
