/*
 * Holds one payment order as plain strings plus a map of extra parameters. The constructor is
 * private, so Builder is the only way to make one. Each setter writes straight into the single
 * instance the builder created, and build hands back that same instance rather than a copy. Calls
 * to the builder after build therefore still change the returned order, and every build call on
 * one builder returns the same object.
 */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * An order to pay, built with Builder from the order a game's server signed.
 */
public class VivoPayInfo {
    private String mAppId;
    private String mCpOrderNo;
    private String mProductName;
    private String mProductDesc;
    private String mOrderAmount;
    private String mVivoSignature;
    private String mExtUid;
    private String mNotifyUrl;
    private String mExpireTime;
    private String mExtInfo;
    /**
     * Final and created with the order, so it is never null; a key added twice keeps the later
     * value.
     */
    private final HashMap<String, String> mExtParams = new HashMap<>();

    private VivoPayInfo() {
    }

    public String getCpOrderNo() {
        return mCpOrderNo;
    }

    public String getOrderAmount() {
        return mOrderAmount;
    }

    public String getExtUid() {
        return mExtUid;
    }

    /**
     * Returns the live map, not a copy: changes made through it change the order.
     */
    public Map<String, String> getExtParams() {
        return mExtParams;
    }

    public static class Builder {
        private final VivoPayInfo mInfo = new VivoPayInfo();

        public Builder setAppId(String appId) {
            mInfo.mAppId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            mInfo.mCpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setProductName(String productName) {
            mInfo.mProductName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            mInfo.mProductDesc = productDesc;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            mInfo.mOrderAmount = orderAmount;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            mInfo.mVivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            mInfo.mExtUid = extUid;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            mInfo.mNotifyUrl = notifyUrl;
            return this;
        }

        public Builder setExpireTime(String expireTime) {
            mInfo.mExpireTime = expireTime;
            return this;
        }

        public Builder appendExtParams(String key, String value) {
            mInfo.mExtParams.put(key, value);
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            mInfo.mExtInfo = extInfo;
            return this;
        }

        /**
         * No checks are made here; any field never set stays null.
         */
        public VivoPayInfo build() {
            return mInfo;
        }
    }
}
