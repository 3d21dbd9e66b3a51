/*
 * Reports a real-name authentication result for command code 50202 to ShortcutManager, turning the
 * authenticResultCode parameter into an int.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.utils.LOG;

/**
 * 实名认证状态回调
 */
public class QueryAuthenticStatusCallback extends Callback {
    private static final String TAG = "Authentic.QueryAuthenticStatusCallback";

    public QueryAuthenticStatusCallback() {
        super(50202);
    }

    @Override
    protected void doExec(Context context, boolean success) {
        int result = 103;
        // When success is false the initial 103 is reported.
        if (success) {
            try {
                String authenticOrigin = getParam("authenticOriginCode");
                String authenticResult = getParam("authenticResultCode");
                LOG.d(TAG, "doExec: origin = " + authenticOrigin + "; result = " + authenticResult);
                // A missing or non-numeric code makes Integer.valueOf throw and the catch reports
                // 104: "abc" gives 104, "2" gives 2.
                result = Integer.valueOf(authenticResult);
            } catch (Exception e) {
                result = 104;
                LOG.e(TAG, "parser result is error. " + e);
            } finally {
                // Done in finally so that exactly one result is reported whether parsing worked or
                // not.
                ShortcutManager.getInstance().onAuthenticResult(result);
            }
        } else {
            ShortcutManager.getInstance().onAuthenticResult(result);
        }
    }
}
