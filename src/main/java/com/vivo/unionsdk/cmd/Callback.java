package com.vivo.unionsdk.cmd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles one command the union client sends to the game, identified by its command id. exec hands
 * it the command's params and whether the command succeeded; doExec reads them through getParam.
 */
public abstract class Callback {
    private final int id;
    private Map<String, String> params = new HashMap<>();

    public Callback(int id) {
        this.id = id;
    }

    public void exec(Context context, boolean success, Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : params;
        doExec(context, success);
    }

    /**
     * Null when the command did not carry the param.
     */
    protected String getParam(String key) {
        return params.get(key);
    }

    protected abstract void doExec(Context context, boolean success);
}
