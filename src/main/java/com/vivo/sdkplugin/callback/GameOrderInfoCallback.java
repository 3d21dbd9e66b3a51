/*
 * Handles command code 50203 by building a VivoPayInfo from the command's string parameters and
 * passing it to ShortcutManager.sendPayInfo. doExec ignores the success flag, and the object is
 * built only when resultCode equals "0"; in every other case null is passed on.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

/**
 * 获取订单回调
 */
public class GameOrderInfoCallback extends Callback {
    private static final String TAG = "Authentic.UnionRemotePayGameOrderInfoCallback";

    public GameOrderInfoCallback() {
        super(50203);
    }

    @Override
    protected void doExec(Context context, boolean success) {
        VivoPayInfo info = createVivoPayInfo();
        ShortcutManager.getInstance().sendPayInfo(info);
    }

    private VivoPayInfo createVivoPayInfo() {
        String retCode = getParam("resultCode");
        LOG.d(TAG, "createVivoPayInfo retCode = " + retCode);
        VivoPayInfo vivoPayInfo = null;
        // TextUtils.equals is false for a missing (null) resultCode, so a missing code and a code
        // such as "1" both give null.
        if (TextUtils.equals(retCode, "0")) {
            VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
            builder.setAppId(getParam("appId"));
            builder.setCpOrderNo(getParam("cpOrderNumber"));
            builder.setProductName(getParam("productName"));
            builder.setProductDesc(getParam("productDesc"));
            builder.setOrderAmount(getParam("orderAmount"));
            builder.setVivoSignature(getParam("vivoSignature"));
            builder.setExtUid(getParam("extuid"));
            builder.setNotifyUrl(getParam("notifyUrl"));
            builder.setExpireTime(getParam("expireTime"));
            // subPkgName is a fixed literal, while payOperationType and every other field are
            // copied from the command's parameters.
            builder.appendExtParams("subPkgName", "com.example.game");
            builder.appendExtParams("payOperationType", getParam("payOperationType"));
            builder.setExtInfo(getParam("extInfo"));
            vivoPayInfo = builder.build();
        }
        return vivoPayInfo;
    }
}
