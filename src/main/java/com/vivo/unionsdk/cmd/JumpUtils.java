package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vivo.unionsdk.FreezePageManager;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.dynamic.client.internal.HostManager;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages of the union client. The page is named by a URI and its params (j_type picks the
 * page); when no installed client handles the URI, the app's own PluginActivity shows it once
 * DynamicLoader loaded it.
 */
public class JumpUtils {
    private static final String TAG = "JumpUtils";
    static final String CLIENT_URI = "vivounion://union.vivo.com/openjump";
    public static final String EXTRA_PKG_NAME = "pkgName";
    public static final String EXTRA_FORCE_TYPE = "forceType";

    private JumpUtils() {
    }

    public static void jumpToClientActivity(Activity activity, String uri, String pkgName, HashMap<String, String> params) {
        if (activity == null) {
            LOG.e(TAG, "jumpToClientActivity, activity is null, uri = " + uri);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.putExtra(EXTRA_PKG_NAME, pkgName);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Without an installed client, the loaded in-app host shows the page.
        if (intent.resolveActivity(activity.getPackageManager()) == null && HostManager.getInstance().isLoaded()) {
            intent.setClass(activity, PluginActivity.class);
        }
        try {
            activity.startActivity(intent);
        } catch (Throwable t) {
            LOG.e(TAG, "jumpToClientActivity failed, uri = " + uri, t);
        }
    }

    /**
     * Opens a page the user cannot skip (e.g. 1005, the account freeze page). It counts as open in
     * FreezePageManager until PluginActivity showing it is destroyed.
     */
    public static void jumpToForceClient(Activity activity, int type, String pkgName, HashMap<String, String> params) {
        HashMap<String, String> pageParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        pageParams.put("j_type", String.valueOf(type));
        pageParams.put(EXTRA_FORCE_TYPE, String.valueOf(type));
        FreezePageManager.getInstance().addFreezePage(pkgName, type);
        jumpToClientActivity(activity, CLIENT_URI, pkgName, pageParams);
    }
}
