/*
 * Read-only holder of a single file path, exposed through one getter.
 */
package com.branezo.toolkit.bean;

public class RemoveFilesData {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
