package com.vivo.unionsdk.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a union server answer into a ParsedEntity. Answers look like
 * {"code":0,"msg":"..","data":..}; a code other than 0 is a failure, an empty body is handed to
 * parseData as null.
 */
public abstract class JsonDataParser<T extends ParsedEntity> {

    protected abstract T parseData(JSONObject json);

    public T parse(String body) throws DataParseException {
        if (TextUtils.isEmpty(body)) {
            return parseData(null);
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new DataParseException(new DataLoadError(-2, "bad json: " + e.getMessage()));
        }
        int code = json.optInt("code", 0);
        if (code != 0) {
            throw new DataParseException(new DataLoadError(code, json.optString("msg")));
        }
        return parseData(json);
    }

    /**
     * Carries the error a listener receives when an answer cannot be used.
     */
    public static class DataParseException extends Exception {
        public final DataLoadError error;

        DataParseException(DataLoadError error) {
            super(error.toString());
            this.error = error;
        }
    }
}
