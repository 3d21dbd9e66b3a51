// Stand-in for the ad network's client library: a self-rendered native ad whose material is a placeholder image.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VivoNativeAd {
    /** Interaction type of the placeholder: opens a web page. */
    public static final int AD_TYPE_WEBSITE = 1;

    private final Activity activity;
    private final AdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, AdParams params, NativeAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, which requests native ads from the ad server, this stub writes a local
     * placeholder image and returns it as the only response.
     */
    public void loadAd() {
        Log.d(PlaceholderAd.TAG, "native loadAd " + params);
        final VivoAdError error = PlaceholderAd.check(activity, params);
        if (error != null) {
            PlaceholderAd.post(() -> listener.onNoAD(new AdError(error.getCode(), error.getMsg())));
            return;
        }
        final String image = writeImage();
        PlaceholderAd.post(() -> {
            List<NativeResponse> list = new ArrayList<>();
            list.add(new Response(image));
            listener.onADLoaded(list);
        });
    }

    /** The placeholder's picture: a solid colour with the word "Ad", as a file URL (null if it can't be written). */
    private String writeImage() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(120, 200, 80));
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(24);
            canvas.drawText("Ad", 16, 40, paint);
            File file = new File(activity.getCacheDir(), PlaceholderAd.adId(params.getPositionId()) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file).toString();
        } catch (Exception e) {
            Log.w(PlaceholderAd.TAG, "native placeholder image: " + e);
            return null;
        }
    }

    private class Response implements NativeResponse {
        private final String image;

        Response(String image) {
            this.image = image;
        }

        @Override
        public String getTitle() {
            return "Ad";
        }

        @Override
        public String getDesc() {
            return "Placeholder ad " + PlaceholderAd.adId(params.getPositionId());
        }

        @Override
        public int getAdType() {
            return AD_TYPE_WEBSITE;
        }

        @Override
        public String getIconUrl() {
            return image;
        }

        @Override
        public List<String> getImgUrl() {
            return image == null ? Collections.<String>emptyList() : Collections.singletonList(image);
        }

        @Override
        public String getAdMarkUrl() {
            return image;
        }

        /**
         * The price is fixed here rather than coming from the ad server, and sendWinNotification
         * below only logs.
         */
        @Override
        public int getPrice() {
            return PlaceholderAd.PRICE;
        }

        @Override
        public void sendWinNotification(int price) {
            PlaceholderAd.winNotice("native", params, price);
        }
    }
}
