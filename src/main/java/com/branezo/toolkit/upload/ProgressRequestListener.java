package com.branezo.toolkit.upload;

/**
 * Told how far a request body has been sent.
 */
public interface ProgressRequestListener {

    /** The body starts to be sent. */
    void start();

    /**
     * @param progress      percent sent
     * @param transferSize  bytes sent of the total, for reading ("1.2 MB/3.0 MB")
     * @param transferSpeed the current speed, for reading
     * @param finish        the whole body has been sent
     */
    void onRequestProgress(int progress, String transferSize, String transferSpeed, boolean finish);
}
