package com.vivo.unionsdk.net;

/**
 * Why a request to the union server failed: an HTTP or server result code (or -1 when the
 * request never got an answer) and a message.
 */
public class DataLoadError {
    private final int mErrorCode;
    private final String mErrorMsg;

    public DataLoadError(int errorCode, String errorMsg) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "DataLoadError{code=" + mErrorCode + ", msg=" + mErrorMsg + "}";
    }
}
