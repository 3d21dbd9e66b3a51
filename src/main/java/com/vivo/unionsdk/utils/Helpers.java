package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Facts about the phone and the host app. The app context is handed in by VivoUnionSDK.
 */
public class Helpers {
    private static volatile Context sAppContext;

    private Helpers() {
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
    }

    public static boolean isVivoMobile() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // A third-party app is one the user installed: any app that is not part of the system image.
    public static boolean isThirdApp() {
        Context context = sAppContext;
        if (context == null) {
            return true;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    public static int stringToInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
