/*
 * A null-tolerant wrapper for an init callback. A throw from the app's callback is logged under
 * this class's tag and does not reach the caller.
 */
package com.vivo.mobilead.utils;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VADLog;

/**
 * Forwards to the wrapped callback; what the callback throws is logged and goes no further.
 */
public class SafeVInitCallback implements VInitCallback {
    private static final String TAG = "SafeVInitCallback";

    /**
     * May be null; both methods then do nothing.
     */
    private final VInitCallback callback;

    public SafeVInitCallback(VInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void suceess() {
        try {
            if (callback != null) {
                callback.suceess();
            }
        } catch (Throwable th) {
            VADLog.print(TAG, th);
        }
    }

    @Override
    public void failed(VivoAdError adError) {
        try {
            if (callback != null) {
                callback.failed(adError);
            }
        } catch (Throwable th) {
            VADLog.print(TAG, th);
        }
    }
}
