package com.vivo.sdkplugin;

import android.app.Activity;

import com.vivo.sdkplugin.interceptor.Interceptor;
import com.vivo.sdkplugin.interceptor.InterceptorChain;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.Arrays;
import java.util.List;

/**
 * A pay request on its way through its checks (e.g. GamePayInterceptor's verification). When the
 * last interceptor lets it proceed, the pay info goes to the manager for payment.
 */
public class GameAuthSession implements InterceptorChain {

    /**
     * Told when a check ends the session instead of letting it proceed.
     */
    public interface AuthCallback {
        void verifyFailed(int resultCode);
    }

    private final Activity activity;
    private final String key;
    private final String appId;
    private final String openId;
    private final String token;
    private final VivoPayInfo payInfo;
    private final AuthCallback callback;
    private final List<Interceptor> interceptors;
    private int index = 0;

    public GameAuthSession(Activity activity, String key, String appId, String openId, String token,
                           VivoPayInfo payInfo, AuthCallback callback, Interceptor... interceptors) {
        this.activity = activity;
        this.key = key;
        this.appId = appId;
        this.openId = openId;
        this.token = token;
        this.payInfo = payInfo;
        this.callback = callback;
        this.interceptors = Arrays.asList(interceptors);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getKey() {
        return key;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public AuthCallback getCallback() {
        return callback;
    }

    /**
     * Runs the next interceptor; after the last one the pay info is sent.
     */
    @Override
    public void proceed() {
        if (index < interceptors.size()) {
            interceptors.get(index++).intercept(this);
        } else {
            ShortcutManager.getInstance().sendPayInfo(payInfo);
        }
    }

    /**
     * The current check passed: the session continues.
     */
    public void onVerifySuccess() {
        proceed();
    }
}
