/*
 * Acts as the pay-verification step of an interceptor chain. It treats the chain as a
 * GameAuthSession, sends the session's key, app id, open id and token to ShortcutManager.verifyPay
 * with the calling activity's package name, and routes the result code. Code 0 resumes the
 * session, -500 opens a client page, and any other code goes to the session callback's
 * verifyFailed.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.GameAuthSession;
import com.vivo.sdkplugin.callback.PayVerifyListener;
import com.vivo.sdkplugin.request.VerifyRequest;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class GamePayInterceptor implements Interceptor {
    private static final String TAG = "Authentic.GamePayInterceptor";

    @Override
    public void intercept(final InterceptorChain chain) {
        LOG.d(TAG, "GamePayInterceptor start !");
        // Any chain that is not a GameAuthSession makes this cast throw ClassCastException.
        final GameAuthSession session = (GameAuthSession) chain;
        String currentCallFrom = session.getActivity().getPackageName();
        VerifyRequest verifyRequest = new VerifyRequest();
        HashMap<String, String> params = new HashMap<>();
        params.put("key", session.getKey());
        params.put("appId",  session.getAppId());
        params.put("openId",  session.getOpenId());
        params.put("token",  session.getToken());

        verifyRequest.setParams(params);
        ShortcutManager.getInstance().verifyPay(verifyRequest, new PayVerifyListener() {
            @Override
            public void onVerifyResult(int resultCode) {
                if (resultCode == 0) {
                    // 验证通过进行支付
                    session.onVerifySuccess();
                } else if (resultCode == -500) {
                    Activity activity = session.getActivity();
                    HashMap<String, String> params = new HashMap<>();
                    // The same two entries, j_type 1002 and type 2, become query parameters of the
                    // jump URL and are also passed as the extra map; in this branch neither the
                    // session nor its callback hears the result.
                    params.put("j_type", String.valueOf(1002));
                    params.put("type", "2");
                    JumpUtils.jumpToClientActivity(activity, UrlHelpers.appendParams("unionapp://union.example/openjump", params), activity.getPackageName(), params);
                } else {
                    // 其他状态
                    session.getCallback().verifyFailed(resultCode);
                }
            }
        }, currentCallFrom);

    }
}
