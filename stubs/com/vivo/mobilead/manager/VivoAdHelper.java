// Stand-in for the ad network's native SDK init (used when no ad plugin runs).
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdHelper {
    public static final String SDK_VERSION = "5.2.0-native";

    private static final VivoAdHelper INSTANCE = new VivoAdHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean agreePrivacy;
    private volatile int initCount;

    public static VivoAdHelper from() {
        return INSTANCE;
    }

    /**
     * Answers on the main looper after the call: a config without a media id fails.
     */
    public void applicationInit(Application application, VAdConfig config, VInitCallback callback) {
        initCount++;
        Log.d("VivoAdHelper", "native SDK init, mediaId = " + (config == null ? null : config.getMediaId()));
        final boolean valid = application != null && config != null && !TextUtils.isEmpty(config.getMediaId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (valid) {
                    callback.suceess();
                } else {
                    callback.failed(new VivoAdError(402, "media id missing"));
                }
            }
        });
    }

    public void setAgreePrivacyStrategy(boolean agree) {
        agreePrivacy = agree;
    }

    public boolean isAgreePrivacy() {
        return agreePrivacy;
    }

    /**
     * How many times the native init was asked for.
     */
    public int getInitCount() {
        return initCount;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
