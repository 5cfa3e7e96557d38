/*
 * Lazily created singleton bound to the application from ToolKitApp. Each getter queries the
 * system afresh on every call, and nothing is cached. Shutdown is deferred on a Handler for the
 * main looper and then performed through SystemApi.
 */
package com.branezo.system.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;

import com.system.api.SysProp;
import com.system.api.SystemApi;
import com.branezo.toolkit.ToolKitApp;

/**
 * Device facts (uptime, system properties, RAM and storage) and a delayed power-off.
 */
public class DeviceApiManager {
    private static DeviceApiManager mInstance;
    private final Context mContext;

    private DeviceApiManager() {
        mContext = ToolKitApp.getApplication();
    }

    public static synchronized DeviceApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceApiManager();
        }
        return mInstance;
    }

    /** Milliseconds since boot, sleep included. */
    public long getBootTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * A missing key yields the empty default passed here, not null.
     */
    public String getSystemProperties(String key) {
        return SysProp.getString(key, "");
    }

    /**
     * Fills a new MemoryInfo on each call, so the RAM figures are current; both values are in
     * bytes.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public long getRemainRam() {
        return getMemoryInfo().availMem;
    }

    public long getTotalRam() {
        return getMemoryInfo().totalMem;
    }

    /**
     * Measures the partition that holds the data directory, in bytes; getAvailableBytes counts
     * only space that apps can use.
     */
    public long getRemainRom() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public long getTotalRom() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** Has the vendor API power off after the given number of seconds (an app may not itself). */
    public void doShutdown(int seconds) {
        // seconds is widened to long before multiplying, so large values do not overflow int; for
        // example, 30 becomes 30000 ms. The shutdown runs on the main looper even when this is
        // called from another thread, and it never happens if the process dies first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> SystemApi.getInstance(mContext).shutdown(), seconds * 1000L);
    }
}
