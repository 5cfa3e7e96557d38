/*
 * Shared base of the typed number adapters: deserialize turns a JSON value into trimmed text and
 * passes it to the subclass's parse, while serialize writes the number back as a plain JSON
 * number. Subclasses supply only the zero and the parse step.
 */
package com.branezo.toolkit.network.convert;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Reads a number the server may send as "" or "null" (then 0) or as a string of digits; any
 * other text is a syntax error.
 */
abstract class NumberJsonSerializer<T extends Number> implements JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * Returned for a JSON null, empty text or "null", so deserialize hands back a number rather
     * than null in those cases.
     */
    private final T zero;

    NumberJsonSerializer(T zero) {
        this.zero = zero;
    }

    abstract T parse(String text);

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return zero;
        }
        // getAsString also turns a JSON number such as 12 into "12", and trimming lets " 7 " parse
        // as 7.
        String text = json.getAsString().trim();
        if (text.isEmpty() || "null".equals(text)) {
            return zero;
        }
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            // Wrapping makes Gson report text such as "abc" as a JSON syntax error.
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
