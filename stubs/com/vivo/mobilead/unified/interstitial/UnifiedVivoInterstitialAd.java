// Stand-in for the ad network's client library: an interstitial ad shown as a placeholder dialog.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private boolean ready = false;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, no ad is fetched from the server: after the connectivity check, a
     * placeholder is only marked ready.
     */
    public void loadAd() {
        Log.d(PlaceholderAd.TAG, "interstitial loadAd " + params);
        final VivoAdError error = PlaceholderAd.check(activity, params);
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    /** Shows the loaded ad once; without a loaded ad it only logs. */
    public void showAd() {
        if (!ready) {
            Log.d(PlaceholderAd.TAG, "interstitial showAd: no ad loaded " + params.getPositionId());
            return;
        }
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(PlaceholderAd.view(activity, Color.rgb(0, 150, 255), "Close",
                v -> PlaceholderAd.post(listener::onAdClick),
                v -> {
                    dialog.dismiss();
                    PlaceholderAd.post(listener::onAdClose);
                }));
        dialog.show();
        PlaceholderAd.post(listener::onAdShow);
    }

    public int getPrice() {
        return PlaceholderAd.PRICE;
    }

    /**
     * Only logs the price and sends nothing to the ad server.
     */
    public void sendWinNotification(int price) {
        PlaceholderAd.winNotice("interstitial", params, price);
    }
}
