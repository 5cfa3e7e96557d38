/*
 * Formats byte counts for display and checks or deletes a file by path; a null path gives false
 * instead of an exception.
 */
package com.branezo.toolkit.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A byte count for reading, e.g. 1536 gives "1.50 KB". */
    public static String getFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is under 1024 or the unit is TB, e.g. 3 * 1024^3 bytes
        // stops at "3.00 GB"; larger sizes stay in TB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", size, UNITS[unit]);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
