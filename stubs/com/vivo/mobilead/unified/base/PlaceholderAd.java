// Stand-in for the ad network's client library: what every placeholder ad shares (load check, main-looper delivery, the "Ad" view).
package com.vivo.mobilead.unified.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class PlaceholderAd {
    public static final String TAG = "VivoAd";
    /** Price every placeholder bids, in cents. */
    public static final int PRICE = 10;
    public static final int ERROR_NO_POSITION = 402;
    public static final int ERROR_NO_NETWORK = 4;

    private static Handler mainHandler;

    private PlaceholderAd() {
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Callbacks always reach the app on the main looper, after the call that caused them. */
    public static void post(Runnable r) {
        main().post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        main().removeCallbacks(r);
    }

    /** Null when a placeholder can be served, else the error the load reports. */
    public static VivoAdError check(Context context, AdParams params) {
        if (params == null || TextUtils.isEmpty(params.getPositionId())) {
            return new VivoAdError(ERROR_NO_POSITION, "position id is empty");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new VivoAdError(ERROR_NO_NETWORK, "network unavailable");
        }
        return null;
    }

    public static String adId(String positionId) {
        return "placeholder-" + positionId;
    }

    public static void winNotice(String kind, AdParams params, int price) {
        Log.d(TAG, kind + " " + params.getPositionId() + " sendWinNotification:" + price);
    }

    /**
     * A solid colour view with the word "Ad"; a click on it goes to onClick, a click on its
     * close control (text closeText) goes to onClose.
     */
    public static FrameLayout view(Context context, int color, String closeText,
                                   View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(color);

        TextView word = new TextView(context);
        word.setText("Ad");
        word.setGravity(Gravity.CENTER);
        word.setOnClickListener(onClick);
        root.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        close.setText(closeText);
        close.setOnClickListener(onClose);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }
}
