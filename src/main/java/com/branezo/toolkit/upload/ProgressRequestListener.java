package com.branezo.toolkit.upload;

/**
 * Hears how far the body of an upload request has been written.
 */
public interface ProgressRequestListener {

    /** The body starts being written. */
    void start();

    /**
     * @param progress      percent written
     * @param transferSize  bytes written of the total, as text ("1.2 MB/3.4 MB")
     * @param transferSpeed bytes a second, as text
     * @param finish        the whole body is written
     */
    void onRequestProgress(int progress, String transferSize, String transferSpeed, boolean finish);
}
