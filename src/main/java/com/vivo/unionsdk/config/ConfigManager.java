/*
 * Fetches the key-value configuration for a package from the union server and serves it by key.
 * loadConfig posts the package name, the parser flattens the answer's data object into a string
 * map, and the success listener swaps that map in whole; getString reads whichever map is current.
 * A failed load keeps the previous values.
 */
package com.vivo.unionsdk.config;

import com.vivo.unionsdk.ApiUrls;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.JsonDataParser;
import com.vivo.unionsdk.net.ParsedEntity;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's platform configuration (frozenFlag, frozenInterval, model lists, loading switches),
 * fetched from the union server for the package. A load replaces the kept values; until one
 * succeeds every key gives its default.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    /**
     * Replaced as one reference and never edited in place, so a reader sees either the old map or
     * the new one entirely; the empty start makes every lookup fall back to its default.
     */
    private volatile Map<String, String> mValues = Collections.emptyMap();

    public interface ConfigLoadCallback {
        void onConfigLoaded();
    }

    private static class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    // The callback runs on the request's worker thread, only after the values were stored.
    public void loadConfig(String pkgName, final ConfigLoadCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgName", pkgName);
        HttpRequest.send(ApiUrls.CONFIG, params, new DataLoadListener<ParsedEntity>() {
            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(TAG, "loadConfig failed, " + error);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onDataLoadSucceeded(ParsedEntity entity) {
                // An answer with no data object yields an empty map here, which still wipes the
                // earlier values.
                mValues = (Map<String, String>) entity.getData();
                LOG.d(TAG, "loadConfig, values = " + mValues);
                if (callback != null) {
                    callback.onConfigLoaded();
                }
            }
        }, new JsonDataParser<ParsedEntity>() {
            @Override
            protected ParsedEntity parseData(JSONObject json) {
                HashMap<String, String> values = new HashMap<>();
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data != null) {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns non-string values into text, e.g. {"frozenInterval":30}
                        // is stored as "30".
                        values.put(key, data.optString(key));
                    }
                }
                ParsedEntity entity = new ParsedEntity();
                entity.setData(values);
                return entity;
            }
        });
    }

    public String getString(String key, String defValue) {
        // Example: after data {"frozenFlag":"1"}, getString("frozenFlag","0") gives "1"; before
        // any successful load it gives "0".
        String value = mValues.get(key);
        return value == null ? defValue : value;
    }
}
