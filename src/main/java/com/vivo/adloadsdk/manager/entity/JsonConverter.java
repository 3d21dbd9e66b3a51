package com.vivo.adloadsdk.manager.entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one kind of entity into a JSON string and back; lists are JSON arrays of those strings.
 */
public abstract class JsonConverter<T> {

    public abstract String toJson(T value);

    public abstract T fromJson(String json);

    public String listToJson(List<T> values) {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (T value : values) {
            array.put(toJson(value));
        }
        return array.toString();
    }

    /**
     * Items that cannot be read are left out.
     */
    public List<T> listFromJson(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        List<T> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            T value = fromJson(array.getString(i));
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
