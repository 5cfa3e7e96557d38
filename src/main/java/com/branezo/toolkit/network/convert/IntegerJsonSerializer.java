/*
 * Reads JSON numbers as Integer; null, blank or "null" give 0, and "1.5" fails.
 */
package com.branezo.toolkit.network.convert;

public class IntegerJsonSerializer extends NumberJsonSerializer<Integer> {

    public IntegerJsonSerializer() {
        super(0);
    }

    @Override
    Integer parse(String text) {
        return Integer.valueOf(text);
    }
}
