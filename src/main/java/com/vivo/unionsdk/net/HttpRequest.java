/*
 * Sends form-encoded POSTs to the union server off the caller's thread and reports each request to
 * a listener. send resolves the address and queues the work on a shared pool. On that worker
 * thread, post writes the form and reads a 200 body, the parser checks the answer's code and
 * builds the entity, and the listener hears success or failure. Callers that want no answer use
 * the overload, which only logs failures.
 */
package com.vivo.unionsdk.net;

import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form parameters to the union server with HttpURLConnection on a worker thread, parses
 * the answer with the given parser and tells the listener on that same worker thread.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private static final int TIMEOUT_MS = 10000;
    /**
     * Threads are created on demand and reused when idle; as daemons they do not keep the process
     * alive for a pending request.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "union-http");
        thread.setDaemon(true);
        return thread;
    });

    private HttpRequest() {
    }

    public static <T extends ParsedEntity> void send(final String url, final Map<String, String> params,
            final DataLoadListener<T> listener, final JsonDataParser<T> parser) {
        // The address is resolved now, so the request goes to the server set at the time of the call.
        final String target = ApiUrls.url(url);
        sExecutor.execute(() -> {
            T entity;
            try {
                String body = post(target, params);
                entity = parser.parse(body);
            } catch (JsonDataParser.DataParseException e) {
                LOG.e(TAG, "request " + url + " failed: " + e.error);
                listener.onDataLoadFailed(e.error);
                return;
            } catch (Exception e) {
                LOG.e(TAG, "request " + url + " failed: " + e);
                listener.onDataLoadFailed(new DataLoadError(-1, String.valueOf(e)));
                return;
            }
            // Called outside the try, so an exception from the listener is not turned into a
            // second, failed callback.
            listener.onDataLoadSucceeded(entity);
        });
    }

    /**
     * Posts and keeps no answer; a failure is logged under tag as "failure, error".
     */
    public static void send(String url, Map<String, String> params, final String tag, final String failure) {
        send(url, params, new DataLoadListener<ParsedEntity>() {
            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(tag, failure + ", " + error);
            }

            @Override
            public void onDataLoadSucceeded(ParsedEntity entity) {
            }
        }, new JsonDataParser<ParsedEntity>() {
            @Override
            protected ParsedEntity parseData(JSONObject json) {
                // The payload is ignored, but parse still rejects a non-zero code, so server
                // errors are logged too.
                return new ParsedEntity();
            }
        });
    }

    // Returns the body of a 200 answer; any other status throws.
    private static String post(String url, Map<String, String> params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 10 seconds, so a stalled connect or read ends in an exception and a -1
            // failure rather than holding the worker indefinitely.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] form = encode(params).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("http status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after the body is read or after an exception leaves, so the connection is
            // released on every path.
            connection.disconnect();
        }
    }

    /**
     * Reads 4096-byte chunks until end of stream and keeps the whole body in memory; IconLoader
     * uses it for image bytes as well.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are dropped rather than sent; null params give
                // an empty body.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: {cmd=clientLoginOver, pkgName=a b} encodes to
                // cmd=clientLoginOver&pkgName=a+b, with pairs in the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
