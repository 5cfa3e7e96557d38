/*
 * Reads the system's network usage totals to give how many mobile bytes one SIM moved in a time
 * window.
 */
package com.branezo.toolkit.utils;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.branezo.toolkit.ToolKitApp;

public class NetworkStatsUtils {

    /** Mobile bytes (received and sent) of the SIM with this IMSI in the time span; 0 if unknown. */
    public static long querySummary(String imsi, long startMs, long endMs) {
        NetworkStatsManager nsm = (NetworkStatsManager) ToolKitApp.getApplication()
                .getSystemService(Context.NETWORK_STATS_SERVICE);
        if (nsm == null) {
            return 0;
        }
        try {
            // TYPE_MOBILE with the IMSI picks that subscriber's traffic, summed for the whole
            // device from startMs to endMs.
            NetworkStats.Bucket bucket = nsm.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, imsi, startMs, endMs);
            return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
        } catch (Exception e) {
            LogUtils.e("querySummary " + imsi + ": " + e.getMessage());
            return 0;
        }
    }
}
