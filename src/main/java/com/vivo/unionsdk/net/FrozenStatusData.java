package com.vivo.unionsdk.net;

/**
 * Account state answer: frozenFlag 1 means the account is frozen, 0 (the default) that it is not.
 */
public class FrozenStatusData extends ParsedEntity {
    private int mFrozenFlag;

    public int getFrozenFlag() {
        return mFrozenFlag;
    }

    public void setFrozenFlag(int frozenFlag) {
        this.mFrozenFlag = frozenFlag;
    }
}
