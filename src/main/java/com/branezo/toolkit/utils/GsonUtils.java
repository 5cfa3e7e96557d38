/*
 * Turns objects into JSON text and back, with both fromJson overloads going through the Type
 * version so failures are handled in one place.
 */
package com.branezo.toolkit.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson. A text that does not parse gives null.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils.e("GsonUtils", "fromJson failed: " + e.getMessage());
            return null;
        }
    }
}
