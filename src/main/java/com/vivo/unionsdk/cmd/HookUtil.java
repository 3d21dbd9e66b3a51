package com.vivo.unionsdk.cmd;

import android.app.Activity;

/**
 * Picks the activity a client page is started from: an activity embedded in another (getParent
 * set) cannot start pages itself, so its outermost parent does.
 */
public class HookUtil {
    public Activity hookActivity(Activity activity, String pkgName) {
        Activity host = activity;
        while (host != null && host.getParent() != null) {
            host = host.getParent();
        }
        return host;
    }
}
