// Stand-in for the ad network's client library: a reward video ad played as a placeholder dialog.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
    /** How long the placeholder "video" plays before its reward is verified. */
    public static final long PLAY_MS = 3000;

    private final Context context;
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean ready = false;
    private Runnable playback;

    public UnifiedVivoRewardVideoAd(Context context, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * No video is downloaded from the ad server, so onVideoCached fires at once, right after
     * onAdReady.
     */
    public void loadAd() {
        Log.d(PlaceholderAd.TAG, "reward video loadAd " + params);
        final VivoAdError error = PlaceholderAd.check(context, params);
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onAdFailed(error);
                return;
            }
            ready = true;
            listener.onAdReady();
            if (mediaListener != null) {
                mediaListener.onVideoCached();
            }
        });
    }

    /**
     * Plays the loaded ad once: show and video start at once, the reward and the completion after
     * PLAY_MS. Closing earlier ends it without a reward.
     */
    public void showAd(Activity activity) {
        if (!ready) {
            Log.d(PlaceholderAd.TAG, "reward video showAd: no ad loaded " + params.getPositionId());
            return;
        }
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(PlaceholderAd.view(activity, Color.rgb(200, 60, 200), "Close",
                v -> PlaceholderAd.post(listener::onAdClick),
                v -> {
                    PlaceholderAd.cancel(playback);
                    dialog.dismiss();
                    PlaceholderAd.post(listener::onAdClose);
                }));
        dialog.show();
        PlaceholderAd.post(() -> {
            listener.onAdShow();
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
        });
        // A fixed PLAY_MS timer stands in for video playback; the reward comes from this timer,
        // not from a server-verified view.
        playback = () -> {
            listener.onRewardVerify();
            if (mediaListener != null) {
                mediaListener.onVideoCompletion();
            }
        };
        PlaceholderAd.postDelayed(playback, PLAY_MS);
    }

    public int getPrice() {
        return PlaceholderAd.PRICE;
    }

    public void sendWinNotification(int price) {
        PlaceholderAd.winNotice("reward video", params, price);
    }
}
