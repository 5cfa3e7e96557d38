/*
 * Reads JSON numbers as Double; null, blank or "null" give 0.0.
 */
package com.branezo.toolkit.network.convert;

public class DoubleJsonSerializer extends NumberJsonSerializer<Double> {

    public DoubleJsonSerializer() {
        super(0d);
    }

    @Override
    Double parse(String text) {
        return Double.valueOf(text);
    }
}
