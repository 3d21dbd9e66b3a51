package com.vivo.sdkplugin.request;

import java.util.HashMap;

/**
 * The parameters of a pay verification request (key, appId, openId, token).
 */
public class VerifyRequest {
    private HashMap<String, String> params = new HashMap<>();

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : params;
    }
}
