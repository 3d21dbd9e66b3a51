package com.vivo.unionsdk.open;

/**
 * Told of the login results, per activity (VivoUnionSDK.registerAccountCallback).
 */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int callbackCode);

    void onVivoAccountLoginCancel();
}
