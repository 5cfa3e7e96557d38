package com.branezo.file;

/**
 * A callback without arguments.
 */
public interface Function1 {
    /**
     * Runs with nothing passed; any state travels with the callback itself.
     */
    void invoke();
}
