/*
 * Takes a snapshot of a File when built: path, name, kind, modification time, a formatted date and
 * sizes, none of which changes if the file changes later. Being Serializable, it can be put into a
 * Bundle or Intent.
 */
package com.branezo.file.content;

import com.branezo.file.util.FileHelp;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of a folder. Two beans are equal when they name the same path.
 */
public class FileBean implements Serializable {
    private final String filePath;
    private final String fileName;
    private final boolean file;
    private final long lastModified;
    private final String date;
    private final String size;
    /** Bytes of a file; 0 for a folder. */
    private final long originalSize;

    public FileBean(File f) {
        filePath = f.getAbsolutePath();
        fileName = f.getName();
        file = f.isFile();
        lastModified = f.lastModified();
        // Formatted once to the minute in the device's default locale and time zone.
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(lastModified));
        // Only files are measured; a folder keeps 0.
        originalSize = file ? f.length() : 0;
        // The readable size comes from FileHelp and stays empty for folders.
        size = file ? FileHelp.getFileSize(filePath) : "";
    }

    public boolean isFile() {
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }

    public long getOriginalSize() {
        return originalSize;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts, so a bean built again for a changed file still equals the old one;
        // hashCode uses the same path to match.
        return o instanceof FileBean && filePath.equals(((FileBean) o).filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }
}
