package com.vivo.sdkplugin.callback;

/**
 * Receives the result code of a pay verification: 0 verified, -500 the user must act in the
 * client, anything else a failure.
 */
public interface PayVerifyListener {
    void onVerifyResult(int resultCode);
}
