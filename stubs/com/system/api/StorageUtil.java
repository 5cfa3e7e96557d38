/*
 * Stand-in for the device ROM's vendor system API (com.system.api): internal storage size as the
 * system reports it. This stand-in measures the data partition with StatFs. Called members only.
 */
package com.system.api;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
    private static StorageUtil sInstance;

    public static synchronized StorageUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageUtil();
        }
        return sInstance;
    }

    public long getTotalSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public long getUsedSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }
}
