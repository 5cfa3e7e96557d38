/*
 * Reads JSON numbers as Float; null, blank or "null" give 0.0f.
 */
package com.branezo.toolkit.network.convert;

public class FloatJsonSerializer extends NumberJsonSerializer<Float> {

    public FloatJsonSerializer() {
        super(0f);
    }

    @Override
    Float parse(String text) {
        return Float.valueOf(text);
    }
}
