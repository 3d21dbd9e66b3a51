// Stand-in for the ad network's client library: a splash ad served as a placeholder view with a skip control.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd {
    /** How long the splash stays after its show before it times over. */
    public static final long SHOW_MS = 5000;

    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private boolean finished = false;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    /**
     * Serves a local placeholder with a skip control instead of a splash fetched from the ad
     * server; the fetch timeout in params plays no part here.
     */
    public void loadAd() {
        Log.d(PlaceholderAd.TAG, "splash loadAd " + params);
        final VivoAdError error = PlaceholderAd.check(activity, params);
        if (error != null) {
            PlaceholderAd.post(() -> listener.onAdFailed(error));
            return;
        }
        final Runnable timeOver = () -> end(listener::onAdTimeOver);
        View view = PlaceholderAd.view(activity, Color.rgb(255, 90, 60), "Skip",
                v -> PlaceholderAd.post(() -> {
                    if (!finished) {
                        listener.onAdClick();
                    }
                }),
                v -> {
                    PlaceholderAd.cancel(timeOver);
                    PlaceholderAd.post(() -> end(listener::onAdSkip));
                });
        PlaceholderAd.post(() -> {
            listener.onAdReady(view);
            listener.onAdShow();
            PlaceholderAd.postDelayed(timeOver, SHOW_MS);
        });
    }

    private void end(Runnable callback) {
        if (!finished) {
            finished = true;
            callback.run();
        }
    }

    public int getPrice() {
        return PlaceholderAd.PRICE;
    }

    public void sendWinNotification(int price) {
        PlaceholderAd.winNotice("splash", params, price);
    }
}
