/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.calletro.util.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON serialization of the SDK's state, through Gson.
 */
public class SerializationUtils {

    /**
     * Built once at class load from registerSerializationAdapters, so anything that method adds
     * applies to both toJson and fromJson.
     */
    private static final Gson GSON = registerSerializationAdapters(new GsonBuilder()).create();

    /**
     * Gson's own adapters cover every type the SDK stores (Properties, Locale, maps, sets and
     * enums), so the builder is returned as it is, ready for the caller's settings.
     */
    public static GsonBuilder registerSerializationAdapters(GsonBuilder builder) {
        return builder;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null or empty text gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Malformed text makes Gson throw JsonSyntaxException rather than return null.
        return GSON.fromJson(json, type);
    }
}
