package com.vivo.unionsdk.open;

/**
 * What the game tells the platform code at init: whether the privacy notice was already passed
 * and which kind of app it is (1, a game, unless set otherwise).
 */
public class VivoConfigInfo {
    private boolean mPassPrivacy;
    private int mAppType = 1;

    public void setPassPrivacy(boolean passPrivacy) {
        this.mPassPrivacy = passPrivacy;
    }

    public int getAppType() {
        return mAppType;
    }
}
