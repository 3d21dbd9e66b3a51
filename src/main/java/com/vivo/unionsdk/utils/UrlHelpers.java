package com.vivo.unionsdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

/**
 * Builds request URLs and the device part of request parameters.
 */
public class UrlHelpers {

    private UrlHelpers() {
    }

    // Adds each non-null entry as a query parameter, keeping what the URL already has.
    public static String appendParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    // Model and system version always; the device id only while the platform code may read it.
    public static void appendDeviceParams(Context context, Map<String, String> params) {
        params.put("model", Device.getProductName());
        params.put("sysVer", String.valueOf(Build.VERSION.SDK_INT));
        String deviceId = Device.getDeviceAvalidIds(context);
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
    }
}
