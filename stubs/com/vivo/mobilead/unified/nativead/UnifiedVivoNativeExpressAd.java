// Stand-in for the ad network's client library: a native express (template) ad served as a placeholder view.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Builds a local placeholder view in place of a template ad fetched from the ad server.
     */
    public void loadAd() {
        Log.d(PlaceholderAd.TAG, "native express loadAd " + params);
        final VivoAdError error = PlaceholderAd.check(activity, params);
        if (error != null) {
            PlaceholderAd.post(() -> listener.onAdFailed(error));
            return;
        }
        PlaceholderAd.post(() -> {
            VivoNativeExpressView view = new VivoNativeExpressView(activity, params.getPositionId(), listener);
            listener.onAdReady(view);
            view.deliver(() -> listener.onAdShow(view));
        });
    }
}
