/*
 * Reads the data partition's sizes through a new StatFs on each call, so the values are current.
 */
package com.branezo.toolkit.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the data partition, in bytes.
 */
public class StorageUtil {

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getUsedStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes reserved by the system count as used, because only bytes available to apps are
        // subtracted.
        return stat.getTotalBytes() - stat.getAvailableBytes();
    }
}
