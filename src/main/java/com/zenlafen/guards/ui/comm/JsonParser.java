package com.zenlafen.guards.ui.comm;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonParser {
    /**
     * Returns null for malformed JSON and also for empty input, so callers must check the result
     * for null.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        T result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            // malformed JSON yields null
        }
        return result;
    }
}
