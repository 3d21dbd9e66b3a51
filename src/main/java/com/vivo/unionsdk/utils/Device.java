package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device facts sent along with server requests. Whether the platform code may read device ids
 * itself is the host's choice (VivoUnionSDK.setOaidCollection); when it may not, the host has to
 * supply them.
 */
public class Device {
    private static volatile boolean sIdCollection = true;
    private static volatile String sDeviceId;

    private Device() {
    }

    public static void setIdCollection(boolean enable) {
        sIdCollection = enable;
        if (!enable) {
            sDeviceId = null;
        }
    }

    public static boolean needHostGetDeviceId() {
        return !sIdCollection;
    }

    /**
     * The device id the platform code may use: read once (the Android id) while collection is
     * allowed, else null.
     */
    public static String getDeviceAvalidIds(Context context) {
        if (needHostGetDeviceId() || context == null) {
            return null;
        }
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sDeviceId;
    }

    public static String getProductName() {
        return Build.MODEL;
    }
}
