/*
 * Reads JSON numbers as Long; null, blank or "null" give 0L.
 */
package com.branezo.toolkit.network.convert;

public class LongJsonSerializer extends NumberJsonSerializer<Long> {

    public LongJsonSerializer() {
        super(0L);
    }

    @Override
    Long parse(String text) {
        return Long.valueOf(text);
    }
}
