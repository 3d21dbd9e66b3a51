package com.vivo.unionsdk.open;

/**
 * The player's choice in the exit dialog of VivoUnionSDK.exit.
 */
public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
