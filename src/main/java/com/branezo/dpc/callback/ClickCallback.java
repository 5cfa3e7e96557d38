/*
 * Callback with a single no-argument onClick method for click events.
 */
package com.branezo.dpc.callback;

public interface ClickCallback {
    public void onClick();
}
