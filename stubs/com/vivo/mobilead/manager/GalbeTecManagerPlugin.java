// Stand-in for the ad plugin that the store or the network delivers; the host loads it by name through the plugin's class loader.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.bridge.PluginDownloadListener;
import com.vivo.mobilead.bridge.PluginInterface;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Knows the media ids, plugin updates and plugin files it is given. init answers on the main
 * looper after the call; update queries and downloads answer before they return.
 */
public class GalbeTecManagerPlugin implements PluginInterface {
    public static final String SDK_VERSION = "5.2.0-plugin";

    private static final GalbeTecManagerPlugin INSTANCE = new GalbeTecManagerPlugin();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mediaIds = new HashSet<>();
    private final List<String> updates = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private volatile String testServer;
    private volatile boolean agreePrivacy;
    private volatile int initCount;

    public static GalbeTecManagerPlugin getInstance() {
        return INSTANCE;
    }

    /** A media id the network knows; init fails for any other. */
    public synchronized void addMedia(String mediaId) {
        mediaIds.add(mediaId);
    }

    /** A plugin the network offers, as the update query's JSON answer. */
    public synchronized void addUpdate(String pluginJson) {
        updates.add(pluginJson);
    }

    /** The content served for a plugin url. */
    public synchronized void addFile(String url, byte[] content) {
        files.put(url, content);
    }

    /** Forgets everything given and received. */
    public synchronized void clear() {
        mediaIds.clear();
        updates.clear();
        files.clear();
        reports.clear();
        testServer = null;
        agreePrivacy = false;
        initCount = 0;
    }

    public void useTestServer(String url) {
        testServer = url;
    }

    public String getTestServer() {
        return testServer;
    }

    public void setAgreePrivacyStrategy(boolean agree) {
        agreePrivacy = agree;
    }

    public boolean isAgreePrivacy() {
        return agreePrivacy;
    }

    public int getInitCount() {
        return initCount;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        initCount++;
        final boolean known;
        synchronized (this) {
            known = application != null && config != null && mediaIds.contains(config.getMediaId());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (known) {
                    callback.suceess();
                } else {
                    callback.failed(new VivoAdError(401, "unknown media id"));
                }
            }
        });
    }

    /**
     * Answers with the newest plugin given whose version differs from the asking one.
     */
    @Override
    public void queryNetWorkUpdate(int pushId, int type, OnPluginUpdateListener listener) {
        String best = null;
        int bestSv = Integer.MIN_VALUE;
        synchronized (this) {
            for (String json : updates) {
                int sv;
                try {
                    sv = new JSONObject(json).optInt("pluginSv", 0);
                } catch (JSONException e) {
                    continue;
                }
                if (sv != pushId && sv > bestSv) {
                    bestSv = sv;
                    best = json;
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (best != null) {
            listener.onSuccess(best);
        } else {
            listener.onFailure("no update for " + pushId, 1);
        }
    }

    /**
     * Writes the content given for the plugin's url to its apk path; a file already there is
     * resumed from its length.
     */
    @Override
    public File downloadPlugin(Context context, Plugin plugin, PluginDownloadListener listener) {
        byte[] content;
        synchronized (this) {
            content = plugin == null ? null : files.get(plugin.url);
        }
        if (content == null || TextUtils.isEmpty(plugin.apkFilePath)) {
            if (listener != null) {
                listener.onError(404, "no file for " + (plugin == null ? null : plugin.url));
            }
            return null;
        }
        File file = new File(plugin.apkFilePath);
        long done = file.exists() ? Math.min(file.length(), content.length) : 0;
        if (listener != null) {
            listener.onDownloadStart(done, content.length);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, done > 0)) {
            out.write(content, (int) done, content.length - (int) done);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(500, e.getMessage());
            }
            return null;
        }
        if (listener != null) {
            listener.onProgressUpdate(100);
            listener.onDownloadComplete(file);
        }
        return file;
    }

    @Override
    public void reportPlugin(String key, HashMap<String, String> map) {
        Map<String, String> copy = new HashMap<>(map);
        copy.put("cfrom", key);
        synchronized (this) {
            reports.add(copy);
        }
    }

    @Override
    public void reportPlugin(Map<String, String> map) {
        synchronized (this) {
            reports.add(new HashMap<>(map));
        }
    }

    /** The reports received under a key (the map's cfrom), or all with a null key; oldest first. */
    public synchronized List<Map<String, String>> getReports(String key) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> report : reports) {
            if (key == null || key.equals(report.get("cfrom"))) {
                found.add(report);
            }
        }
        return found;
    }
}
