// Stand-in for the ad network's client library: the error a self-rendered native ad load reports.
package com.vivo.ad.model;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "AdError{code=" + errorCode + ", msg='" + errorMsg + "'}";
    }
}
