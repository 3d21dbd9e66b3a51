package com.vivo.adloadsdk.manager.check;

import com.vivo.adloadsdk.manager.entity.Plugin;

/**
 * Answer to an update query: the plugin on offer, or why there is none.
 */
public interface CheckResultListener {
    void onSuccess(Plugin plugin);

    void onFailure(String msg, int code);
}
