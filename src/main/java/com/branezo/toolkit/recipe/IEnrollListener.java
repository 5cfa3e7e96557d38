package com.branezo.toolkit.recipe;

/**
 * Told the outcome of the enrollment request: the raw reply on success, the reason on failure.
 */
public interface IEnrollListener {

    /**
     * Gets the reply body unparsed, as text.
     */
    void success(String json);

    void fail(String reason);
}
