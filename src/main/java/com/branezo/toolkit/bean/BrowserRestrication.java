package com.branezo.toolkit.bean;

/**
 * One URL of the browser restriction task.
 */
public class BrowserRestrication {
    /**
     * url can only be read through this class; it has no setter.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
