// Stand-in for the ad network's client library: the view of a native express ad (a placeholder).
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends FrameLayout {
    private final String positionId;
    private MediaListener mediaListener;
    private boolean destroyed = false;

    VivoNativeExpressView(Context context, String positionId, final UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.positionId = positionId;
        addView(PlaceholderAd.view(context, Color.rgb(120, 200, 80), "Close",
                v -> deliver(() -> listener.onAdClick(this)),
                v -> deliver(() -> listener.onAdClose(this))),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The placeholder is a still image, so the listener is kept but never played to. */
    public void setMediaListener(MediaListener listener) {
        this.mediaListener = listener;
    }

    public void destroy() {
        Log.d(PlaceholderAd.TAG, "native express destroy " + positionId);
        destroyed = true;
        mediaListener = null;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    void deliver(final Runnable callback) {
        PlaceholderAd.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
