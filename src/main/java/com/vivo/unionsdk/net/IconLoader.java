/*
 * Downloads one image with a GET on the calling thread and decodes it to a Bitmap, turning every
 * failure into null; a shortcut item with a null icon is then built without one.
 */
package com.vivo.unionsdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.utils.LOG;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a shortcut icon synchronously on the calling thread. Returns null when the URL is empty
 * or the image cannot be fetched or decoded.
 */
public class IconLoader {
    private static final int TIMEOUT_MS = 10000;

    public Bitmap loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Uses the same address resolution as HttpRequest.
            connection = (HttpURLConnection) new URL(ApiUrls.url(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status but 200 returns null without reading the body; connect and read each time
            // out after 10 seconds.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOG.e("IconLoader", "loadIcon " + url + " status " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] bytes = HttpRequest.readAll(in);
                // decodeByteArray gives null when the bytes are not a decodable image, and that
                // null is returned as is.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            LOG.e("IconLoader", "loadIcon " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
