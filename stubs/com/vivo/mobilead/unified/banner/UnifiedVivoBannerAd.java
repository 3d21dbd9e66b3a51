// Stand-in for the ad network's client library: a banner ad served as a placeholder view.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed = false;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, no banner is requested from the ad server: a local placeholder view is
     * built, and ready and show are posted back to back.
     */
    public void loadAd() {
        Log.d(PlaceholderAd.TAG, "banner loadAd " + params);
        final VivoAdError error = PlaceholderAd.check(activity, params);
        if (error != null) {
            deliver(() -> listener.onAdFailed(error));
            return;
        }
        final View[] view = new View[1];
        view[0] = PlaceholderAd.view(activity, Color.rgb(255, 200, 0), "Close",
                v -> deliver(listener::onAdClick),
                v -> {
                    view[0].setVisibility(View.GONE);
                    deliver(listener::onAdClose);
                });
        deliver(() -> listener.onAdReady(view[0]));
        deliver(listener::onAdShow);
    }

    public void destroy() {
        Log.d(PlaceholderAd.TAG, "banner destroy " + params.getPositionId());
        destroyed = true;
    }

    private void deliver(final Runnable callback) {
        PlaceholderAd.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
