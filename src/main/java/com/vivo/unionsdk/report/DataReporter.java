/*
 * Every report goes through send, which adds device fields when a context is given and posts the
 * map to the report address. Events are plain string maps, so reports of any kind share one path.
 */
package com.vivo.unionsdk.report;

import android.content.Context;

import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

/**
 * Posts events to the union server's report address. Each event is its key/value parameters plus
 * the report type, the package and, for account events, the account; a failed post is only
 * logged.
 */
public class DataReporter {
    private static final String TAG = "DataReporter";

    private DataReporter() {
    }

    public static void reportEvent(HashMap<String, String> params, Context context, int type, String pkgName,
            String uid) {
        // A copy, so the caller's map is left as is; type, pkgName and uid overwrite any same keys
        // in it.
        HashMap<String, String> event = new HashMap<>(params);
        event.put("type", String.valueOf(type));
        event.put("pkgName", pkgName);
        event.put("uid", uid);
        send(context, event);
    }

    public static void reportAccountEvent(HashMap<String, String> params, Context context, int type,
            String pkgName, String uid, String openId) {
        HashMap<String, String> event = new HashMap<>(params);
        event.put("type", String.valueOf(type));
        event.put("pkgName", pkgName);
        event.put("uid", uid);
        event.put("openId", openId);
        send(context, event);
    }

    public static void reportSimpleEvent(Context context, String key, String value) {
        HashMap<String, String> event = new HashMap<>();
        event.put("key", key);
        event.put("value", value);
        // Without a context the event carries neither the package nor the device fields.
        if (context != null) {
            event.put("pkgName", context.getPackageName());
        }
        send(context, event);
    }

    private static void send(Context context, HashMap<String, String> event) {
        if (context != null) {
            UrlHelpers.appendDeviceParams(context, event);
        }
        // Only simple events set key; for the other two kinds, the log line and the failure
        // message read null.
        LOG.d(TAG, "report " + event.get("key"));
        HttpRequest.send(ApiUrls.REPORT, event, TAG, "report " + event.get("key") + " failed");
    }
}
