/*
 * Read-only bean for one downloadable file with getters and no setters, so nothing in this class
 * sets its fields; size is kept as text, not as a number.
 */
package com.branezo.toolkit.bean;

/**
 * A file the resource-file task downloads into folder.
 */
public class SourceFileData {
    private String folder;
    private String fileName;
    private String md5;
    private String url;
    private String size;

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
